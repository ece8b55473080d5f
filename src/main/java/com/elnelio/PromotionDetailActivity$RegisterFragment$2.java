/*
 * Focus listener for the registration form's description field that shows how many of its 30
 * characters remain. On gaining focus it shows 30 minus the current length while that is positive;
 * otherwise the counter is cleared.
 */
package com.elnelio;

import android.view.View;

class PromotionDetailActivity$RegisterFragment$2
        implements View.OnFocusChangeListener {
    final PromotionDetailActivity.RegisterFragment fragment;
    private int length;

    PromotionDetailActivity$RegisterFragment$2(
            PromotionDetailActivity.RegisterFragment theRegisterFragment) {
        this.fragment = theRegisterFragment;
        this.length = 0;
    }

    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        this.length = fragment.descriptionEditText.getText().toString()
                .length();

        // Example: 10 characters with focus gives "20". At 30 characters, or on losing focus, the
        // counter is empty.
        if (arg1
                && 30 - this.length > 0) {
            fragment.descriptionLeftNumsTextView
                    .setText(String
                            .valueOf(30
                                    - this.length));
        } else {
            fragment.descriptionLeftNumsTextView.setText("");
        }
    }
}
