/*
 * Handles a click on houseToggleButton. Checked maps to 1 and unchecked to 0, and the matching
 * toast is shown. Setting.userRequirement.house is changed, followed by the fragment's
 * updateUserRequirement, only if the new value differs.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$4 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$4(final SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        int value = 0;
        if(fragment.houseToggleButton.isChecked()){
            value = 1;
            Toast.makeText(fragment.getActivity(), "要求对方要有自己的房子", Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(fragment.getActivity(), "不介意对方是否有房", Toast.LENGTH_LONG).show();
        }

        // When the value already matches, for example 1 with a checked button, the toast appears
        // but no update is made.
        if(Setting.userRequirement.house != value){
            Setting.userRequirement.house = value;
            fragment.updateUserRequirement(fragment.getActivity());
        }
    }
}
