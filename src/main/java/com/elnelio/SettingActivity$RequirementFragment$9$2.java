/*
 * Caps the outer listener's content field at 100 characters and refreshes the remaining-count
 * label after every edit. Only afterTextChanged does any work; the other two callbacks are empty.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

 class SettingActivity$RequirementFragment$9$2 implements TextWatcher {
        final SettingActivity$RequirementFragment$9 outer;

        SettingActivity$RequirementFragment$9$2(final SettingActivity$RequirementFragment$9 outer){
            this.outer = outer;
            this.length = 0;
        }
        private int length               = 0;


        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            this.length = outer.contentEditText.getText().toString().length();
            // Empty text clears the counter instead of showing 100.
            if(this.length <= 0){
                outer.leftNumsTextView.setText("");
            }
            else if(this.length > 100){
                outer.contentEditText.setText(outer.contentEditText.getText().toString().substring(0, 100));
                outer.leftNumsTextView.setText("0");
            }
            else{
                // For example, 42 characters show 58.
                outer.leftNumsTextView.setText(String.valueOf(100 - this.length));
            }
        }
    }
