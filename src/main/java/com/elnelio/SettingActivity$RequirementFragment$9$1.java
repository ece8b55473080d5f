/*
 * Shows how many of 100 characters remain in the outer listener's content field when it gains
 * focus, and clears the counter when it loses focus. For example, 30 characters on focus show 70.
 */
package com.elnelio;

import android.view.View;

class SettingActivity$RequirementFragment$9$1 implements View.OnFocusChangeListener {
    final SettingActivity$RequirementFragment$9 outer;

    SettingActivity$RequirementFragment$9$1(final SettingActivity$RequirementFragment$9 outer){
        this.outer = outer;
        this.length = 0;
    }

    private int length               = 0;
    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        this.length = outer.contentEditText.getText().toString().length();
        // With 100 characters or more, the counter is cleared instead of showing 0 or a negative
        // number.
        if(arg1 && (100 - this.length) > 0){
            outer.leftNumsTextView.setText(String.valueOf(100 - this.length));
        }
        else{
            outer.leftNumsTextView.setText("");
        }
    }
}
