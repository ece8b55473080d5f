/*
 * Handles the OK button of the income dialog opened by RequirementFragment$8. Blank or negative
 * input becomes 0. A value of 10000 or more is refused with a toast, and the dialog stays open.
 * Any other value closes the dialog and is stored, with updateUserRequirement called, only if it
 * differs from Setting.userRequirement.incoming.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$8$1 implements View.OnClickListener {
    final SettingActivity$RequirementFragment$8 outer;
    /**
     * Recomputed from the text field on each click, so it carries nothing between clicks.
     */
    private int incoming             = 0;

    SettingActivity$RequirementFragment$8$1(final SettingActivity$RequirementFragment$8 outer){
        this.outer = outer;
        this.incoming = 0;
    }

    @Override
    public void onClick(View v) {
        // Trimming first means input made only of spaces counts as empty and yields 0.
        String incomingString = outer.incomingEditText.getText().toString().trim();
        if(Functions.isStringEmpty(incomingString)){
            incoming = 0;
        }
        else{
            incoming = Functions.getInteger(incomingString);
            if(incoming < 0){
                incoming = 0;
            }
        }

        // The bound is exclusive: 9999 is accepted, while 10000 is refused and the dialog stays
        // open for correction.
        if(incoming >= 10000){
            Toast.makeText(outer.fragment.getActivity(), "要求最低年收入不能超过1亿", Toast.LENGTH_LONG).show();
        }
        else{
            outer.dialog.dismiss();
            if(Setting.userRequirement.incoming != incoming){
                Setting.userRequirement.incoming = incoming;
                outer.fragment.updateUserRequirement(outer.fragment.getActivity());
            }
        }
    }
}
