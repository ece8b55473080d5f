/*
 * Focus listener for the registration form's reason field that shows how many of its 100
 * characters remain. On gaining focus it shows 100 minus the current length while that is
 * positive; otherwise the counter is cleared.
 */
package com.elnelio;

import android.view.View;

class PromotionDetailActivity$RegisterFragment$4
        implements View.OnFocusChangeListener {
    final PromotionDetailActivity.RegisterFragment fragment;
    private int length;

    PromotionDetailActivity$RegisterFragment$4(
            PromotionDetailActivity.RegisterFragment theRegisterFragment) {
        this.fragment = theRegisterFragment;
        this.length = 0;
    }

    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        this.length = fragment.verifyDescriptionEditText.getText()
                .toString().length();

        // Example: 40 characters with focus gives "60". At 100 characters, or on losing focus, the
        // counter is empty.
        if (arg1
                && 100 - this.length > 0) {
            fragment.verifyDescriptionLeftNumsTextView
                    .setText(String
                            .valueOf(100
                                    - this.length));
        } else {
            fragment.verifyDescriptionLeftNumsTextView.setText("");
        }
    }
}
