/*
 * Handles the result of a SyncPromotion user-list request for the detail fragment's user list.
 * When flag is 1, it stores the updatetime of the last returned user in the fragment's
 * syncEndTime. It sets isSyncAll when fewer users came back than the fragment's offset. Whatever
 * the flag, it then posts flag, with an Integer 0 as the object, to the fragment's syncHandler.
 */
package com.elnelio;

import com.elnelio.data.PromotionUser;
import com.elnelio.sync.SyncPromotion;

import java.util.List;

class PromotionDetailActivity$DetailFragment$InitHandler$1
        implements SyncPromotion.UserListCallBack {
    final PromotionDetailActivity.DetailFragment.InitHandler handler;
    /**
     * Size of the most recent successful list; stays 0 if flag was never 1.
     */
    private int nums;

    PromotionDetailActivity$DetailFragment$InitHandler$1(
            PromotionDetailActivity.DetailFragment.InitHandler handler) {
        this.handler = handler;
        this.nums = 0;
    }

    /**
     * 用户列表回调
     */
    @Override
    public void OnUserListCallBack(int flag, List<PromotionUser> userList) {

        // Only flag 1 reads userList. Any other flag skips straight to posting the message,
        // leaving syncEndTime and isSyncAll unchanged.
        if (flag == 1) {

            this.nums = userList.size();

            if (this.nums > 0) {

                // 得到最后更新时间
                handler.theDetailFragment.syncEndTime = userList.get(this.nums - 1).updatetime;
            }
            // A short page means no more users remain. For example, with offset 20 and 7 users
            // returned, isSyncAll becomes true; a full page of 20 leaves it as it was.
            if (nums < handler.theDetailFragment.offset) {
                handler.theDetailFragment.isSyncAll = true;
            }

        }

        // 发送消息
        handler.theDetailFragment.syncHandler.obtainMessage(flag, Integer.valueOf(0)).sendToTarget();

    }
}
