/*
 * Handles the OK button of the description dialog. It trims the text, closes the dialog, and saves
 * the text and calls updateUserRequirement only when it differs from the stored description.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.setting.Setting;

class SettingActivity$RequirementFragment$9$3 implements View.OnClickListener {
    final SettingActivity$RequirementFragment$9 outer;

    SettingActivity$RequirementFragment$9$3(final SettingActivity$RequirementFragment$9 outer){
        this.outer = outer;
        this.content = "";
    }
    private String content              = "";

    @Override
    public void onClick(View v) {
        // The text is trimmed before comparing, so adding only leading or trailing spaces counts
        // as no change and triggers no update.
        this.content = outer.contentEditText.getText().toString().trim();
        outer.dialog.dismiss();
        if(!Setting.userRequirement.description.equals(this.content)){
            Setting.userRequirement.description = this.content;
            outer.fragment.updateUserRequirement(outer.fragment.getActivity());
        }
    }
}
