/*
 * Text watcher that caps the registration form's reason field at 100 characters and keeps its
 * counter current after every change. Only afterTextChanged does work.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class PromotionDetailActivity$RegisterFragment$5 implements
        TextWatcher {
    final PromotionDetailActivity.RegisterFragment fragment;
    private int length;

    PromotionDetailActivity$RegisterFragment$5(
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
        this.length = fragment.verifyDescriptionEditText.getText().toString()
                .length();

        // An empty field clears the counter instead of showing "100".
        if (this.length <= 0) {
            fragment.verifyDescriptionLeftNumsTextView.setText("");
        } else {
            // Example: pasting 120 characters keeps the first 100 and shows "0". The setText call
            // re-enters this method with length 100, which writes "100 - 100" as well, so the
            // result is the same.
            if (this.length > 100) {
                fragment.verifyDescriptionEditText
                        .setText(fragment.verifyDescriptionEditText
                                .getText()
                                .toString()
                                .substring(
                                        0,
                                        100));
                fragment.verifyDescriptionLeftNumsTextView.setText("0");
            } else {
                // Below the cap the counter is 100 minus the length, e.g. 73 characters shows
                // "27".
                fragment.verifyDescriptionLeftNumsTextView
                        .setText(String
                                .valueOf(100
                                        - this.length));
            }

        }
    }

}
