/*
 * Focus listener that shows a long toast hint when its field gains focus; losing focus does
 * nothing.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

class PromotionDetailActivity$RegisterFragment$6 implements
        View.OnFocusChangeListener {
    final PromotionDetailActivity.RegisterFragment fragment;

    PromotionDetailActivity$RegisterFragment$6(
            PromotionDetailActivity.RegisterFragment theRegisterFragment) {
        this.fragment = theRegisterFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The toast appears again on every focus gain, not just the first.
        if (hasFocus) {
            Toast.makeText(fragment.getActivity(), "基于团促主题的自我介绍，让更多人了解你",
                    Toast.LENGTH_LONG).show();
        }

    }
}
