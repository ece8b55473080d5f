/*
 * Handles a click on the fragment's mustToggleButton. Checked maps to 1 and unchecked to 0, and a
 * toast matching the state is shown in either case. The new value is written to
 * Setting.userRequirement.must, followed by updateUserRequirement, only when it differs from the
 * stored one.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$1 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$1(SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        int value = 0;
        if(fragment.mustToggleButton.isChecked()){
            value = 1;
            Toast.makeText(fragment.getActivity(), "设定的要求必须符合", Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(fragment.getActivity(), "设定的要求只是作为参考", Toast.LENGTH_LONG).show();
        }

        // The comparison skips the update call when nothing changed, e.g. a checked button while
        // must is already 1.
        if(Setting.userRequirement.must != value){
            Setting.userRequirement.must = value;
            fragment.updateUserRequirement(fragment.getActivity());
        }
    }
}
