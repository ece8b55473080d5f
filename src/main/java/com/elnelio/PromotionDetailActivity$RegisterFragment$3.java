/*
 * Text watcher that caps the registration form's description at 30 characters and refreshes its
 * counter after every change. The other two callbacks are empty.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class PromotionDetailActivity$RegisterFragment$3 implements
        TextWatcher {
    final PromotionDetailActivity.RegisterFragment fragment;
    private int length;

    PromotionDetailActivity$RegisterFragment$3(
            PromotionDetailActivity.RegisterFragment theRegisterFragment) {
        this.fragment = theRegisterFragment;
        this.length = 0;
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1,
            int arg2, int arg3) {

    }

    @Override
    public void afterTextChanged(Editable arg0) {
        this.length = fragment.descriptionEditText.getText().toString()
                .length();

        // Clearing the field empties the counter instead of showing "30".
        if (this.length <= 0) {
            fragment.descriptionLeftNumsTextView.setText("");
        } else {
            // Example: 33 characters are cut to the first 30 and the counter shows "0". The
            // setText call fires this watcher again with length 30, which also produces "0".
            if (this.length > 30) {
                fragment.descriptionEditText
                        .setText(fragment.descriptionEditText
                                .getText()
                                .toString()
                                .substring(0, 30));
                fragment.descriptionLeftNumsTextView.setText("0");
            } else {
                // Within the limit the counter is 30 minus the length, so 25 characters shows "5".
                fragment.descriptionLeftNumsTextView
                        .setText(String
                                .valueOf(30
                                        - this.length));
            }
        }
    }

}
