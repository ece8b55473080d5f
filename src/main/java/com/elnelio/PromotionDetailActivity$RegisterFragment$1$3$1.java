/*
 * Receives the server reply to an edit-description request. On result 1 it replaces the static
 * PromotionDetailActivity.promotionUser with the returned user. It then posts result to an
 * UpdateDescriptionHandler bound to the register fragment, so that handler sees failures as well
 * as successes.
 */
package com.elnelio;

import com.elnelio.data.PromotionUser;
import com.elnelio.sync.SyncPromotion;

class PromotionDetailActivity$RegisterFragment$1$3$1
        implements SyncPromotion.UpdateDescriptionCallBack {
    final PromotionDetailActivity$RegisterFragment$1$3 okListener;
    /**
     * Created together with this callback, inside the OK-button click, from the register fragment
     * reached through okListener.clickListener.
     */
    private PromotionDetailActivity.RegisterFragment.UpdateDescriptionHandler updateDescriptionHandler;

    PromotionDetailActivity$RegisterFragment$1$3$1(PromotionDetailActivity$RegisterFragment$1$3 okListener) {
        this.okListener = okListener;
        this.updateDescriptionHandler = new PromotionDetailActivity.RegisterFragment.UpdateDescriptionHandler(
                okListener.clickListener.fragment);
    }

    @Override
    public void OnUpdateDescriptionCallBack(int result,
            PromotionUser thePromotionUser) {

        // Any result other than 1 keeps the current promotionUser.
        if (result == 1) {
            PromotionDetailActivity.promotionUser = thePromotionUser;
        }
        this.updateDescriptionHandler.obtainMessage(result).sendToTarget();

    }
}
