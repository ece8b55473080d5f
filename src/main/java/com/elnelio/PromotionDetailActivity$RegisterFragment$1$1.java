/*
 * Focus listener for the description field in the edit-description dialog, showing how many of the
 * 30 allowed characters remain. On gaining focus with fewer than 30 characters it shows the count
 * left. Otherwise, or on losing focus, the counter is cleared.
 */
package com.elnelio;

import android.view.View;

class PromotionDetailActivity$RegisterFragment$1$1
        implements View.OnFocusChangeListener {
    final PromotionDetailActivity$RegisterFragment$1 clickListener;
    private int length;

    PromotionDetailActivity$RegisterFragment$1$1(PromotionDetailActivity$RegisterFragment$1 clickListener) {
        this.clickListener = clickListener;
        this.length = 0;
    }

    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        this.length = clickListener.descriptionEditText.getText().toString()
                .length();

        // Example: 12 characters typed and focus gained gives "18". At exactly 30 characters 30 -
        // 30 is 0, so the counter is blank rather than "0".
        if (arg1
                && 30 - this.length > 0) {
            clickListener.leftNumsTextView
                    .setText(String
                            .valueOf(30
                                    - this.length));
        } else {
            clickListener.leftNumsTextView.setText("");
        }
    }
}
