/*
 * Handles the reply to the feed fragment's first share-list sync. On success it records the synced
 * time range for the viewed profile and sets isSyncAll when the page came back short. It then
 * posts the response code to the fragment's sync handler.
 */
package com.elnelio;

import com.elnelio.data.Share;
import com.elnelio.data.StaticParameters;
import com.elnelio.sync.SyncShare;

import java.util.List;

class ProfileActivity$FeedFragment$1 implements SyncShare.GetListCallBack {
    final ProfileActivity.FeedFragment fragment;
    private int nums = 0;

    ProfileActivity$FeedFragment$1(ProfileActivity.FeedFragment fragment) {
        this.fragment = fragment;
    }

    public void onGetListCallBack(int responseCode, List<Share> shares) {
        if (responseCode == 1) {
            this.nums = shares.size();
            if (this.nums > 0) {
                // Stores the last share's updatetime and then the first share's as the range, plus
                // whether the page was short; with offset 20 and 7 shares, that flag is true.
                ProfileActivity.dbDataSyncInfo.setInfoWidthVal(ProfileActivity.id, StaticParameters.syncShareFeedUser, String.valueOf(ProfileActivity.id), shares.get(this.nums - 1).updatetime, shares.get(0).updatetime, this.nums < this.fragment.offset);
            }
            // Once isSyncAll is set, the scroll listener stops starting server syncs and only
            // loads rows locally.
            if (this.nums < this.fragment.offset) {
                this.fragment.isSyncAll = true;
            }
        }
        // Posted for every response code, not only success; Integer 0 is the message object, where
        // the scroll-time callback sends its start row instead.
        this.fragment.syncHandler.obtainMessage(responseCode, Integer.valueOf(0)).sendToTarget();
    }
}
