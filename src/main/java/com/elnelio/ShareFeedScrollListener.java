package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.ShareFeed;
import com.elnelio.data.StaticParameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

/**
 * As the share list scrolls, clears unread marks, loads more rows, and syncs older feeds from the
 * server.
 */
class ShareFeedScrollListener implements AbsListView.OnScrollListener {

    final HomeActivity.ShareFragment fragment;

    /**
     * Package-visible because ShareFeedListCallback forwards it to syncHandler.
     */
    int countNums;

    ShareFeedScrollListener(HomeActivity.ShareFragment theFragment) {
        fragment = theFragment;
        countNums = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Both panels are hidden whenever scrolling stops.
            fragment.adminLinearLayout.setVisibility(View.GONE);
            fragment.shareCommentLinearLayout.setVisibility(View.GONE);
            // Each visible feed with unread items is reset in memory and in the database, and
            // lowers the shared total by one.
            for(int i = view.getFirstVisiblePosition(); i < view.getLastVisiblePosition(); i ++) {
                if(fragment.shareFeeds.get(i).newnums > 0) {
                    fragment.shareFeeds.get(i).newnums = 0;
                    // newNums is static, shared by every ShareFragment.
                    HomeActivity.ShareFragment.newNums --;
                    fragment.newNumsHandler.obtainMessage().sendToTarget();
                    HomeActivity.initDB(fragment.getActivity());
                    HomeActivity.dbShareFeed.setNewNums(
                            fragment.shareFeeds.get(i).primid,
                            0
                    );
                }
            }
            //数据更新
            if(view.getLastVisiblePosition() + 2 >= (countNums = view.getCount())) {
                // Reached at the same two-row threshold as the conversation list: with 30 rows, a
                // last visible index of 28.
                if(fragment.isNoMoreData) {
                    Toast.makeText(
                            fragment.getActivity(),
                            "没有找到更多的简报了",
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }
                // The progress bar shows before the local load is queued.
                HomeActivity.progressBar.setVisibility(View.VISIBLE);
                // The message carries the current row count as what.
                fragment.loadListHandler.obtainMessage(countNums).sendToTarget();
                // The server is asked only until a short page has marked everything synced.
                if(!fragment.isSyncAll) {
                    HomeActivity.initDB(fragment.getActivity());
                    DataSyncInfo info = HomeActivity.dbDataSyncInfo.getInfoByName(
                            Setting.userAccount.primid,
                            StaticParameters.syncShareFeed
                    );
                    SyncShare syncShare = new SyncShare(
                            Setting.homeURL,
                            Setting.encoding,
                            fragment.getActivity()
                    );
                    // Requests 50 feeds starting from the stored begintime, with the fragment's
                    // offset.
                    syncShare.getShareFeedList(
                            "",
                            info.begintime,
                            50,
                            0,
                            fragment.offset
                    );
                    syncShare.setOnGetShareFeedListCallBack(
                            new ShareFeedListCallback(this)
                    );
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Also clears the top row's unread mark while scrolling. The size check keeps the index
        // inside shareFeeds.
        if(HomeActivity.ShareFragment.newNums > 0
                && fragment.shareFeeds.size() > firstVisibleItem) {
            if(fragment.shareFeeds.get(firstVisibleItem).newnums > 0) {
                fragment.shareFeeds.get(firstVisibleItem).newnums = 0;
                HomeActivity.ShareFragment.newNums --;
                fragment.newNumsHandler.obtainMessage().sendToTarget();
                HomeActivity.initDB(fragment.getActivity());
                HomeActivity.dbShareFeed.setNewNums(
                        fragment.shareFeeds.get(firstVisibleItem).primid,
                        0
                );
            }
        }
    }
}
