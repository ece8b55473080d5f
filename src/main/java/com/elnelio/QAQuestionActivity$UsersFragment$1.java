/*
 * Loads more followed users when scrolling stops at the top of the list. Each qualifying stop
 * posts the current item count to LoadListHandler. Until the server has reported everything, it
 * also requests the next page through SyncQA.followList. The callback updates the fragment's
 * isSyncAll flag and its syncEndTime value, then posts the result to SyncHandler.
 */
package com.elnelio;

import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.data.QAUser;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

import java.util.List;

class QAQuestionActivity$UsersFragment$1 implements AbsListView.OnScrollListener {
    final QAQuestionActivity.UsersFragment fragment;
    /**
     * Item count at the last qualifying scroll stop; the callback reads it when the reply arrives,
     * not when the request was sent.
     */
    int countNums;
    private QAQuestionActivity.UsersFragment.LoadListHandler loadListHandler;
    QAQuestionActivity.UsersFragment.SyncHandler syncHandler;

    class FollowListListener implements SyncQA.FollowListCallBack {
        private int qaUserNums;

        FollowListListener() {
            this.qaUserNums = 0;
        }

        public void OnFollowListCallBack(int resultCode, List<QAUser> qaUsers) {
            if (resultCode == 1) {
                // Example: with offset 20, a reply of 12 users sets isSyncAll, so later scrolls
                // stop requesting pages, while a reply of 20 leaves it false.
                this.qaUserNums = qaUsers.size();
                // A short page means everything has been synced
                if (this.qaUserNums < QAQuestionActivity$UsersFragment$1.this.fragment.offset) {
                    QAQuestionActivity$UsersFragment$1.this.fragment.isSyncAll = true;
                }
                if (this.qaUserNums > 0) {
                    // The last user's updatetime becomes syncEndTime, which the next followList
                    // call passes back to the server.
                    QAQuestionActivity$UsersFragment$1.this.fragment.syncEndTime = qaUsers.get(this.qaUserNums - 1).updatetime;
                }
            }
            // The result code is posted for every reply, failed ones included, with countNums as
            // the message object.
            QAQuestionActivity$UsersFragment$1.this.syncHandler.obtainMessage(resultCode, Integer.valueOf(QAQuestionActivity$UsersFragment$1.this.countNums)).sendToTarget();
        }
    }

    QAQuestionActivity$UsersFragment$1(QAQuestionActivity.UsersFragment fragment) {
        this.fragment = fragment;
        this.countNums = 0;
        this.loadListHandler = new QAQuestionActivity.UsersFragment.LoadListHandler(QAQuestionActivity$UsersFragment$1.this.fragment);
        this.syncHandler = new QAQuestionActivity.UsersFragment.SyncHandler(QAQuestionActivity$UsersFragment$1.this.fragment);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when the scroll state is 0, the idle state, and the first visible item is at
        // the top.
        if (scrollState == 0 && view.getFirstVisiblePosition() <= 0) {
            this.countNums = view.getCount();
            // Stops once the list holds at least qa.follownums items, for example 30 followed
            // users with 30 rows already shown.
            if (QAQuestionActivity.qa.follownums <= this.countNums) {
                Toast.makeText(QAQuestionActivity$UsersFragment$1.this.fragment.getActivity(), "没有找到更多关注的人了", 1).show();
                return;
            }
            QAQuestionActivity.progressBar.setVisibility(0);
            // The local load is posted on every qualifying stop, even when no server request
            // follows.
            this.loadListHandler.obtainMessage(this.countNums).sendToTarget();
            if (!QAQuestionActivity$UsersFragment$1.this.fragment.isSyncAll) {
                SyncQA sync = new SyncQA(Setting.homeURL, Setting.encoding, QAQuestionActivity$UsersFragment$1.this.fragment.getActivity());
                // The last argument is fragment.offset, the same value that FollowListListener
                // measures a short reply against.
                sync.followList(QAQuestionActivity.id, "", QAQuestionActivity$UsersFragment$1.this.fragment.syncEndTime, QAQuestionActivity.qa.userprimid, QAQuestionActivity.nums, 0, QAQuestionActivity$UsersFragment$1.this.fragment.offset);
                sync.setOnFollowListCallBack(new FollowListListener());
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
