/*
 * OK-button handler of the edit-description dialog. It validates the trimmed text and closes the
 * dialog. It starts a SyncPromotion updateDescription call only when the text differs from the
 * stored description, and registers the result callback on the same SyncPromotion instance.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncPromotion;

class PromotionDetailActivity$RegisterFragment$1$3
        implements View.OnClickListener {
    final PromotionDetailActivity$RegisterFragment$1 clickListener;

    PromotionDetailActivity$RegisterFragment$1$3(PromotionDetailActivity$RegisterFragment$1 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {

        // The text is trimmed before both the empty check and the change check, so surrounding
        // spaces never count as a change.
        final String description = clickListener.descriptionEditText.getText()
                .toString().trim();

        // Blank input leaves the dialog open and moves focus back to the field, so the user can
        // correct it.
        if (Functions.isStringEmpty(description)) {
            Toast.makeText(clickListener.fragment.getActivity(),
                    "请填写团促签名", Toast.LENGTH_LONG)
                    .show();
            clickListener.descriptionEditText.requestFocus();

        } else {

            clickListener.dialog.dismiss();

            // Example: the stored description is "hi" and the field holds "  hi  ". The dialog
            // closes, no request is made and the progress bar stays hidden.
            if (!description.equals(PromotionDetailActivity.promotionUser.description)) {
                PromotionDetailActivity.progressBar.setVisibility(View.VISIBLE);

                // A fresh SyncPromotion is built for each submission with the app's base URL and
                // encoding.
                final SyncPromotion SyncPromotion = new SyncPromotion(
                        Setting.homeURL, Setting.encoding,
                        clickListener.fragment.getActivity());

                SyncPromotion.updateDescription(PromotionDetailActivity.id, description);

                SyncPromotion
                        .setOnUpdateDescriptionCallBack(new PromotionDetailActivity$RegisterFragment$1$3$1(this));

            }
        }

    }
}
