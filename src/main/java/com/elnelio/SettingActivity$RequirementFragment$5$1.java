/*
 * Handles the OK button of the age-range dialog opened by RequirementFragment$5. It reads both of
 * that listener's pickers. A minimum above the maximum shows a toast and leaves the dialog open.
 * Otherwise the dialog is dismissed, and both ages are stored and the fragment updated only if
 * either one changed.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$5$1 implements View.OnClickListener {
    final SettingActivity$RequirementFragment$5 outer;

    SettingActivity$RequirementFragment$5$1(final SettingActivity$RequirementFragment$5 outer){
        this.outer = outer;
        this.minAge = 0;
        this.maxAge = 0;
    }

    /**
     * Both fields are overwritten from the pickers on every click, so they carry no state between
     * clicks.
     */
    private int minAge = 0;
    private int maxAge = 0;
    @Override
    public void onClick(View v) {
        minAge = outer.minAgeNumberPicker.getValue();
        maxAge = outer.maxAgeNumberPicker.getValue();
        // The test is strict, so an equal pair such as 25 and 25 is accepted as a one-age range.
        if(minAge > maxAge){
            Toast.makeText(outer.fragment.getActivity(), "最大接受年龄应大于最小接受年龄", Toast.LENGTH_LONG).show();
        }
        else{
            outer.dialog.dismiss();
            if(Setting.userRequirement.minage != minAge || Setting.userRequirement.maxage != maxAge){
                Setting.userRequirement.minage = minAge;
                Setting.userRequirement.maxage = maxAge;
                outer.fragment.updateUserRequirement(outer.fragment.getActivity());
            }
        }
    }
}
