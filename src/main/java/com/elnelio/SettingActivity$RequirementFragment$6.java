/*
 * Opens a height-range dialog with two NumberPickers limited to 50..250 and an OK button,
 * pre-filled from the saved requirement or derived from the user's own height and gender. The
 * dialog and pickers sit in package-visible fields so that RequirementFragment$6$1 can read the
 * chosen values and dismiss the dialog. Each click replaces all three.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elnelio.setting.Setting;

import net.simonvt.numberpicker.NumberPicker;

class SettingActivity$RequirementFragment$6 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$6(final SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
        dialog = null;
        okButton = null;
        minHeightNumberPicker = null;
        maxHeightNumberPicker = null;
    }
    Dialog dialog               = null;
    private Button okButton          = null;
    NumberPicker minHeightNumberPicker  = null;
    NumberPicker maxHeightNumberPicker  = null;
    @Override
    public void onClick(View v) {
        dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View layerView      = inflater.inflate(R.layout.layer_setting_requirementheight, null);
        dialog.setContentView(layerView);
        dialog.show();

        minHeightNumberPicker  = (NumberPicker)layerView.findViewById(R.id.settingrequirementheight_layer_minheight);
        maxHeightNumberPicker  = (NumberPicker)layerView.findViewById(R.id.settingrequirementheight_layer_maxheight);
        okButton        = (Button)layerView.findViewById(R.id.settingrequirementheight_layer_okbtn);

        int minHeight      = 0;
        int maxHeight      = 0;
        // The saved range is reused only when both bounds are positive; otherwise the defaults
        // below are computed.
        if(Setting.userRequirement.minheight > 0 && Setting.userRequirement.maxheight > 0){
            minHeight  = Setting.userRequirement.minheight;
            maxHeight  = Setting.userRequirement.maxheight;
        }
        else{
            int height = Setting.userInfo.height;
            // A user height under 100 is replaced by 163 for gender 1 and 175 otherwise before the
            // offsets are applied.
            if(height < 100){
                if(Setting.userInfo.gender == 1){
                    height =  163;
                }
                else{
                    height =  175;
                }
            }

            // For gender 1 the default range is height+5..height+15; otherwise
            // height-15..height-5. For example, 160 gives 165..175, and 170 gives 155..165.
            if(Setting.userInfo.gender == 1){
                minHeight  = height + 5;
                maxHeight  = height + 15;
            }
            else{
                minHeight  = height - 15;
                maxHeight  = height - 5;
            }

            // A bound under 100 is replaced by the base height itself, not by 100.
            if(minHeight < 100){
                minHeight = height;
            }
            if(maxHeight < 100){
                maxHeight = height;
            }
        }

        // Both pickers span 50..250, a wider range than the 100 floor used for the defaults above.
        minHeightNumberPicker.setMinValue(50);
        minHeightNumberPicker.setMaxValue(250);
        minHeightNumberPicker.setValue(minHeight);

        maxHeightNumberPicker.setMinValue(50);
        maxHeightNumberPicker.setMaxValue(250);
        maxHeightNumberPicker.setValue(maxHeight);

        okButton.setOnClickListener(new SettingActivity$RequirementFragment$6$1(this));
    }
}
