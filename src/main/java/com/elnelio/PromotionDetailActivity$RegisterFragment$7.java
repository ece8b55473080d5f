/*
 * Focus listener that shows a long toast on each focus gain, saying the field is seen only by the
 * promotion's operations team; losing focus does nothing.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

class PromotionDetailActivity$RegisterFragment$7
        implements View.OnFocusChangeListener {
    final PromotionDetailActivity.RegisterFragment fragment;

    PromotionDetailActivity$RegisterFragment$7(
            PromotionDetailActivity.RegisterFragment theRegisterFragment) {
        this.fragment = theRegisterFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            Toast.makeText(fragment.getActivity(), "限团促运营团队查看，尽力去说服审核官",
                    Toast.LENGTH_LONG).show();
        }
    }
}
