/*
 * Handles the OK button of the height-range dialog opened by RequirementFragment$6. A minimum
 * above the maximum shows a toast and keeps the dialog open. Otherwise the dialog closes, and
 * minheight and maxheight are written and updateUserRequirement called only when either value
 * differs from the saved one.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$6$1 implements View.OnClickListener {
    final SettingActivity$RequirementFragment$6 outer;

    SettingActivity$RequirementFragment$6$1(final SettingActivity$RequirementFragment$6 outer){
        this.outer = outer;
        this.minHeight = 0;
        this.maxHeight = 0;
    }
    private int minHeight        = 0;
    private int maxHeight        = 0;
    @Override
    public void onClick(View v) {
        // The values are read fresh from the outer listener's pickers on each click; the fields
        // hold nothing between clicks.
        minHeight = outer.minHeightNumberPicker.getValue();
        maxHeight = outer.maxHeightNumberPicker.getValue();
        // Equal heights pass this check, so a single-value range such as 170..170 is saved.
        if(minHeight > maxHeight){
            Toast.makeText(outer.fragment.getActivity(), "最高应大于最矮", Toast.LENGTH_LONG).show();
        }
        else{
            outer.dialog.dismiss();
            if(Setting.userRequirement.minheight != minHeight || Setting.userRequirement.maxheight != maxHeight){
                Setting.userRequirement.minheight = minHeight;
                Setting.userRequirement.maxheight = maxHeight;
                outer.fragment.updateUserRequirement(outer.fragment.getActivity());
            }
        }
    }
}
