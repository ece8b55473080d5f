/*
 * Handles a click on carToggleButton. Checked becomes 1 and unchecked 0, and a toast is always
 * shown. Only a value that differs from Setting.userRequirement.car is stored, and only then is
 * updateUserRequirement called on the fragment.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$3 implements View.OnClickListener {
    final SettingActivity.RequirementFragment fragment;

    SettingActivity$RequirementFragment$3(final SettingActivity.RequirementFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        int value = 0;
        if(fragment.carToggleButton.isChecked()){
            value = 1;
            Toast.makeText(fragment.getActivity(), "要求对方要有车子", Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(fragment.getActivity(), "不介意对方是否有车", Toast.LENGTH_LONG).show();
        }

        // Guards the update call, so repeated clicks that land on the stored state cause no extra
        // call.
        if(Setting.userRequirement.car != value){
            Setting.userRequirement.car = value;
            fragment.updateUserRequirement(fragment.getActivity());
        }
    }
}
