/*
 * When the list stops scrolling with its first row in view, compares the rows it holds with the
 * question's follownums count, and then either shows a toast or loads more likes. A load posts the
 * row count to the fragment's LoadListHandler. While isSyncAll is false, it also requests one page
 * of likes ending at syncEndTime. The reply updates isSyncAll and syncEndTime, and the result
 * reaches the SyncHandler.
 */
package com.elnelio;

import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.data.QALikeUser;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

import java.util.List;

// Loads older likes when the list is scrolled back to the top
class LikeScrollListener implements AbsListView.OnScrollListener {
    /**
     * Row count from the last idle-at-top event; the server callback reads this field at reply
     * time, not a copy.
     */
    int countNums;
    private QAQuestionActivity.LikeFragment.LoadListHandler loadListHandler;
    QAQuestionActivity.LikeFragment.SyncHandler syncHandler;
    final QAQuestionActivity.LikeFragment fragment;

    LikeScrollListener(QAQuestionActivity.LikeFragment likeFragment) {
        fragment = likeFragment;
        countNums = 0;
        loadListHandler = new QAQuestionActivity.LikeFragment.LoadListHandler(fragment);
        syncHandler = new QAQuestionActivity.LikeFragment.SyncHandler(fragment);
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (scrollState == 0 && view.getFirstVisiblePosition() <= 0) {
            countNums = view.getCount();
            // Example: with follownums 8 and 8 rows shown, only the toast appears.
            if (QAQuestionActivity.qa.follownums <= countNums) {
                Toast.makeText(fragment.getActivity(), "没有找到更多的赞了", 1).show();
            } else {
                QAQuestionActivity.progressBar.setVisibility(0);
                loadListHandler.obtainMessage(countNums).sendToTarget();
                if (!fragment.isSyncAll) {
                    SyncQA syncqa = new SyncQA(Setting.homeURL, Setting.encoding, fragment.getActivity());
                    syncqa.likeList(QAQuestionActivity.id, "", fragment.syncEndTime, QAQuestionActivity.qa.userprimid, QAQuestionActivity.nums, 0, fragment.offset);
                    syncqa.setOnLikeListCallBack(new SyncQA.LikeListCallBack() {

                        private int likeNums = 0;

                        public void OnLikeListCallBack(int result, List<QALikeUser> list) {
                            if (result == 1) {
                                likeNums = list.size();
                                // A page shorter than offset means no older likes remain, so later
                                // scrolls send no request.
                                if (likeNums < fragment.offset)
                                    fragment.isSyncAll = true;
                                if (likeNums > 0)
                                    fragment.syncEndTime = list.get(likeNums - 1).updatetime;
                            }
                            // Sent for every result code, with the row count attached as the
                            // message object.
                            syncHandler.obtainMessage(result, Integer.valueOf(countNums)).sendToTarget();
                        }
                    });
                }
            }
        }
    }
}
