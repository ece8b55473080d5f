/*
 * Text watcher that keeps the edit-description dialog's field to 30 characters and updates its
 * remaining-characters counter after every change. Only afterTextChanged does any work; the other
 * two callbacks are empty.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class PromotionDetailActivity$RegisterFragment$1$2 implements
        TextWatcher {
    final PromotionDetailActivity$RegisterFragment$1 clickListener;
    private int length;

    PromotionDetailActivity$RegisterFragment$1$2(PromotionDetailActivity$RegisterFragment$1 clickListener) {
        this.clickListener = clickListener;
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
        this.length = clickListener.descriptionEditText.getText().toString()
                .length();

        // An empty field clears the counter instead of showing "30".
        if (this.length <= 0) {
            clickListener.leftNumsTextView.setText("");
        } else {
            // Example: pasting to 35 characters keeps the first 30 and shows "0". The setText call
            // triggers afterTextChanged again with length 30, which also writes "30 - 30", so the
            // counter ends at "0" either way.
            if (this.length > 30) {
                clickListener.descriptionEditText.setText(clickListener.descriptionEditText
                        .getText().toString()
                        .substring(0, 30));
                clickListener.leftNumsTextView.setText("0");
            } else {
                // Within the limit the counter is 30 minus the current length, e.g. 22 characters
                // shows "8".
                clickListener.leftNumsTextView.setText(String
                        .valueOf(30
                                - this.length));
            }

        }
    }
}
