/*
 * Register-button handler. It reads and trims the self-introduction and reason fields and checks
 * them in that order, so only the first empty one is reported. When both have text it shows the
 * progress bar, disables the fragment's button and sends a SyncPromotion newUser request for the
 * current PromotionDetailActivity.id. The outcome goes to a
 * PromotionDetailActivity$RegisterFragment$8$1 callback registered on the same SyncPromotion
 * instance.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncPromotion;

class PromotionDetailActivity$RegisterFragment$8
        implements View.OnClickListener {
    final PromotionDetailActivity.RegisterFragment fragment;
    /**
     * Trimmed field contents from the latest click; they are overwritten on every click and passed
     * to newUser.
     */
    private String description;
    private String verifyDescription;

    PromotionDetailActivity$RegisterFragment$8(
            PromotionDetailActivity.RegisterFragment theRegisterFragment) {
        this.fragment = theRegisterFragment;
        this.description = "";
        this.verifyDescription = "";
    }

    @Override
    public void onClick(View v) {
        this.description = fragment.descriptionEditText.getText().toString()
                .trim();
        this.verifyDescription = fragment.verifyDescriptionEditText.getText()
                .toString().trim();

        // An empty self-introduction moves focus to its field and shows a toast; the reason field
        // is not checked on this click.
        if (Functions.isStringEmpty(this.description)) {

            fragment.descriptionEditText.requestFocus();
            Toast.makeText(fragment.getActivity(), "请填写基于团促主题的自我介绍",
                    Toast.LENGTH_LONG).show();

        } else if (Functions.isStringEmpty(this.verifyDescription)) {

            fragment.verifyDescriptionEditText.requestFocus();
            Toast.makeText(fragment.getActivity(),
                    "请填写参加理由", Toast.LENGTH_LONG)
                    .show();

        } else {

            PromotionDetailActivity.progressBar.setVisibility(View.VISIBLE);
            // With the button disabled, further taps cannot start a second request while this one
            // is running; this class never enables it again.
            fragment.button.setEnabled(false);

            final SyncPromotion SyncPromotion = new SyncPromotion(
                    Setting.homeURL, Setting.encoding,
                    fragment.getActivity());
            // The trimmed texts are sent, so leading and trailing spaces never reach the server.
            SyncPromotion.newUser(PromotionDetailActivity.id, description, verifyDescription);

            SyncPromotion.setOnNewUserCallBack(new PromotionDetailActivity$RegisterFragment$8$1(this));

        }
    }
}
