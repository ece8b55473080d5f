/*
 * Receives the result of a share-feed list sync started from ShareFeedScrollListener. On success
 * with items, it saves the sync range for the current user, from the last item's updatetime to the
 * first's. It marks the fragment fully synced when fewer items than its offset arrived. In every
 * case it sends the status and the starting row count to the fragment's syncHandler.
 */
package com.elnelio;

import com.elnelio.data.ShareFeed;
import com.elnelio.data.StaticParameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

import java.util.List;

class ShareFeedListCallback implements SyncShare.GetShareFeedListCallBack {

    final ShareFeedScrollListener listener;

    private int nums;

    private final int startRow;

    ShareFeedListCallback(ShareFeedScrollListener theListener) {
        listener = theListener;
        nums = 0;
        startRow = theListener.countNums;
    }

    @Override
    public void onGetShareFeedListCallBack(int status, List<ShareFeed> shareFeedList, List<ShareFeed> newshareFeedList) {
        if(status == 1) {
            nums = shareFeedList.size();
            if(nums > 0) {
                HomeActivity.initDB(listener.fragment.getActivity());
                HomeActivity.dbDataSyncInfo.setInfo(
                        Setting.userAccount.primid,
                        StaticParameters.syncShareFeed,
                        shareFeedList.get(nums - 1).updatetime,
                        shareFeedList.get(0).updatetime,
                        nums < 100
                );
            }
            if(nums < listener.fragment.offset) {
                listener.fragment.isSyncAll = true;
            }
        }
        // Runs on failure too, passing the row count taken when this request started.
        listener.fragment.syncHandler
                .obtainMessage(
                        status,
                        startRow
                )
                .sendToTarget();
    }
}
