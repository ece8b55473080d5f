/*
 * Drives paging for the profile feed list. When scrolling stops within two rows of the end, it
 * shows a toast if isNoMoreData is set. Otherwise it shows the progress bar and asks the
 * fragment's load handler for rows from the current count. Unless the feed is fully synced, it
 * also requests the next page from the server starting at the stored begintime. The reply callback
 * works like the fragment's first-load callback but reports the row count captured when the load
 * began. countNums is shared between the scroll check and the callback it builds.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.Share;
import com.elnelio.data.StaticParameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;

import java.util.List;

class ProfileActivity$FeedFragment$2 implements AbsListView.OnScrollListener {
    final ProfileActivity.FeedFragment fragment;
    int countNums = 0;

    ProfileActivity$FeedFragment$2(ProfileActivity.FeedFragment fragment) {
        this.fragment = fragment;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load more once scrolling stops near the end of the list
        if (scrollState == 0 && view.getLastVisiblePosition() + 2 >= (this.countNums = view.getCount())) {
            if (this.fragment.isNoMoreData) {
                Toast.makeText(this.fragment.getActivity(), "没有找到更多的简报了", Toast.LENGTH_LONG).show();
                return;
            }
            ProfileActivity.progressBar.setVisibility(View.VISIBLE);
            // The current row count is sent as the message's what field.
            this.fragment.loadListHandler.obtainMessage(this.countNums).sendToTarget();
            if (!this.fragment.isSyncAll) {
                ProfileActivity.initDB(this.fragment.getActivity());
                // The stored sync info for this profile supplies begintime for the server request
                // below.
                DataSyncInfo syncInfo = ProfileActivity.dbDataSyncInfo.getInfoByNameWithVal(ProfileActivity.id, StaticParameters.syncShareFeedUser, String.valueOf(ProfileActivity.id));
                SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, this.fragment.getActivity());
                syncShare.getList(ProfileActivity.id, "", syncInfo.begintime, 0, this.fragment.offset, 50);
                syncShare.setOnGetListCallBack(new SyncShare.GetListCallBack() {
                    private int nums = 0;
                    // Copies countNums when the callback is built, so a later scroll that
                    // overwrites countNums does not change the row this reply reports.
                    private final int startRow = countNums;

                    public void onGetListCallBack(int responseCode, List<Share> shares) {
                        if (responseCode == 1) {
                            this.nums = shares.size();
                            if (this.nums > 0) {
                                ProfileActivity.dbDataSyncInfo.setInfoWidthVal(ProfileActivity.id, StaticParameters.syncShareFeedUser, String.valueOf(ProfileActivity.id), shares.get(this.nums - 1).updatetime, shares.get(0).updatetime, this.nums < fragment.offset);
                            }
                            // A page shorter than offset marks the feed as fully synced, which
                            // stops further server requests from this listener.
                            if (this.nums < fragment.offset) {
                                fragment.isSyncAll = true;
                            }
                        }
                        // Sends startRow as the message object, where the first-load callback
                        // sends 0.
                        fragment.syncHandler.obtainMessage(responseCode, Integer.valueOf(this.startRow)).sendToTarget();
                    }
                });
            }
        }
    }

    /**
     * Left empty: loading is checked only when the scroll state changes.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
