/*
 * Click handler for the register fragment's status area, choosing an action from the stored
 * promotionUser.verify value. With verify -1 it switches the fragment back to the registration
 * form and shows a toast. With verify 1 and a promotion phase above 0 it opens a dialog for
 * editing the user's description. The dialog's field, counter and dialog references are
 * package-visible so the nested focus, text and OK listeners can reach them. Any other verify
 * value, or phase 0 or below, does nothing.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class PromotionDetailActivity$RegisterFragment$1
        implements View.OnClickListener {
    final PromotionDetailActivity.RegisterFragment fragment;
    /**
     * Replaced each time the edit dialog opens; the OK listener dismisses whichever dialog is
     * current.
     */
    Dialog dialog;
    TextView leftNumsTextView;
    EditText descriptionEditText;
    private Button okButton;

    PromotionDetailActivity$RegisterFragment$1(
            PromotionDetailActivity.RegisterFragment theRegisterFragment) {
        this.fragment = theRegisterFragment;
        this.dialog = null;
        this.leftNumsTextView = null;
        this.descriptionEditText = null;
        this.okButton = null;
    }

    @Override
    public void onClick(View v) {

        // Only the registration layout is made visible; the registered and unavailable layouts are
        // hidden.
        if (PromotionDetailActivity.promotionUser.verify == -1) {// 重新报名

            fragment.registerLinearLayout.setVisibility(View.VISIBLE);
            fragment.registeredLinearLayout.setVisibility(View.GONE);
            fragment.unvalableLinearLayout.setVisibility(View.GONE);
            Toast.makeText(fragment.getActivity(), "重新报名",
                    Toast.LENGTH_LONG).show();

        } else if (PromotionDetailActivity.promotionUser.verify == 1
                && PromotionDetailActivity.promotion.phase > 0) {
            this.dialog = new Dialog(fragment.getActivity());
            // Feature id 1 is Window.FEATURE_NO_TITLE, so no title bar is shown above the dialog
            // layout.
            dialog.requestWindowFeature(1);

            final View dialogView = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.layer_promotiondetail_description,
                            null);

            dialog.setContentView(dialogView);
            dialog.show();

            this.leftNumsTextView = (TextView) dialogView
                    .findViewById(R.id.promotiondetaildescription_layer_leftnums);
            this.descriptionEditText = (EditText) dialogView
                    .findViewById(R.id.promotiondetaildescription_layer_description);
            this.okButton = (Button) dialogView
                    .findViewById(R.id.promotiondetaildescription_layer_okbtn);

            // The hint comes from the promotion's descriptiontip and shows only while the field is
            // empty.
            descriptionEditText.setHint(PromotionDetailActivity.promotion.descriptiontip);
            // The text is filled before the watcher is added, so the prefilled description is
            // neither counted nor cut to 30 characters until the user edits it.
            descriptionEditText.setText(PromotionDetailActivity.promotionUser.description);

            descriptionEditText
                    .setOnFocusChangeListener(new PromotionDetailActivity$RegisterFragment$1$1(this));

            descriptionEditText.addTextChangedListener(new PromotionDetailActivity$RegisterFragment$1$2(this));

            // The OK listener gets this object, so it reaches the field and dialog through the
            // package-visible fields.
            okButton.setOnClickListener(new PromotionDetailActivity$RegisterFragment$1$3(this));
        }
    }
}
