/*
 * Receives the server reply to a registration request. On result 1 it stores the returned user and
 * subscription in PromotionDetailActivity's static fields. It then posts result to a
 * NewUserHandler bound to the register fragment, so that handler sees every outcome.
 */
package com.elnelio;

import com.elnelio.data.PromotionSubscription;
import com.elnelio.data.PromotionUser;
import com.elnelio.sync.SyncPromotion;

class PromotionDetailActivity$RegisterFragment$8$1
        implements SyncPromotion.NewUserCallBack {
    final PromotionDetailActivity$RegisterFragment$8 registerListener;
    /**
     * Built together with this callback, inside the register button's click, from the fragment
     * held by registerListener.
     */
    private PromotionDetailActivity.RegisterFragment.NewUserHandler newUserHandler;

    PromotionDetailActivity$RegisterFragment$8$1(PromotionDetailActivity$RegisterFragment$8 registerListener) {
        this.registerListener = registerListener;
        this.newUserHandler = new PromotionDetailActivity.RegisterFragment.NewUserHandler(
                registerListener.fragment);
    }

    @Override
    public void OnNewUserCallBack(int result,
            PromotionUser thePromotionUser,
            PromotionSubscription thePromotionSubscription) {

        // 成功返回
        if (result == 1) {
            PromotionDetailActivity.promotionUser = thePromotionUser;
            PromotionDetailActivity.promotionSubscription = thePromotionSubscription;
        }
        this.newUserHandler.obtainMessage(result).sendToTarget();

    }
}
