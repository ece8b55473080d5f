/*
 * Handles a click on marryToggleButton. The checked state becomes 1 and the unchecked state 0,
 * with a toast for each. Setting.userRequirement.marry is rewritten and the fragment's
 * updateUserRequirement called only when the value actually changes.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$2 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$2(final SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        int value = 0;
        if(fragment.marryToggleButton.isChecked()){
            value = 1;
            Toast.makeText(fragment.getActivity(), "不接受对方有婚史", Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(fragment.getActivity(), "不介意对方婚史", Toast.LENGTH_LONG).show();
        }

        // An unchanged value, such as 0 while the field already holds 0, shows the toast but
        // triggers no update.
        if(Setting.userRequirement.marry != value){
            Setting.userRequirement.marry = value;
            fragment.updateUserRequirement(fragment.getActivity());
        }
    }
}
