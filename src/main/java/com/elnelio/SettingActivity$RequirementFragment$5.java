/*
 * Opens an age-range dialog with two NumberPickers limited to 18..70, plus an OK button. The
 * pickers are pre-filled from the saved requirement, or else from the user's birthday and gender.
 * The dialog and both pickers are kept in package-visible fields so that the OK handler,
 * RequirementFragment$5$1, can read the values and dismiss the dialog. Those fields are replaced
 * on each click.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

import net.simonvt.numberpicker.NumberPicker;

class SettingActivity$RequirementFragment$5 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$5(final SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
        this.dialog = null;
        this.okButton = null;
        this.minAgeNumberPicker = null;
        this.maxAgeNumberPicker = null;

    }
    Dialog dialog                           = null;
    private Button okButton                      = null;
    NumberPicker minAgeNumberPicker         = null;
    NumberPicker maxAgeNumberPicker         = null;
    @Override
    public void onClick(View v) {
        dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View layerView      = inflater.inflate(R.layout.layer_setting_requirementage, null);
        dialog.setContentView(layerView);
        dialog.show();

        minAgeNumberPicker  = (NumberPicker)layerView.findViewById(R.id.settingrequirementage_layer_minage);
        maxAgeNumberPicker  = (NumberPicker)layerView.findViewById(R.id.settingrequirementage_layer_maxage);
        okButton        = (Button)layerView.findViewById(R.id.settingrequirementage_layer_okbtn);

        int minAge      = 0;
        int maxAge      = 0;
        // The saved range is used only when both bounds are positive; if either is 0, both
        // defaults are derived instead.
        if(Setting.userRequirement.minage > 0 && Setting.userRequirement.maxage > 0){
            minAge  = Setting.userRequirement.minage;
            maxAge  = Setting.userRequirement.maxage;
        }
        else{
            // An age under 18 is raised to 18 before any offset is applied.
            int age = Functions.getAgeByBirthday(Setting.userInfo.birthday);
            if(age < 18){
                age = 18;
            }
            // For gender 1 the default range is age..age+10; otherwise it is age-10..age+3. For
            // example, age 30 gives 30..40 or 20..33.
            if(Setting.userInfo.gender == 1){
                minAge  = age;
                maxAge  = age + 10;
            }
            else{
                minAge  = age - 10;
                maxAge  = age + 3;
            }

            // Only the lower limit 18 is enforced here. For example, age 20 outside gender 1 gives
            // min 10, which is raised to 18, and max 23.
            if(minAge < 18){
                minAge = 18;
            }
            if(maxAge < 18){
                maxAge = 18;
            }
        }

        // Both pickers share the 18..70 range, and the OK handler compares their values when it
        // runs.
        minAgeNumberPicker.setMinValue(18);
        minAgeNumberPicker.setMaxValue(70);
        minAgeNumberPicker.setValue(minAge);

        maxAgeNumberPicker.setMinValue(18);
        maxAgeNumberPicker.setMaxValue(70);
        maxAgeNumberPicker.setValue(maxAge);

        okButton.setOnClickListener(new SettingActivity$RequirementFragment$5$1(this));
    }
}
