/*
 * When the list stops scrolling with its first row in view, compares the list's row count with the
 * question's comment count and then either shows a toast or loads more. A load posts the row count
 * to the fragment's LoadListHandler. While isSyncAll is false, it also requests one page of
 * comments ending at syncEndTime. On success the reply updates isSyncAll and syncEndTime, and
 * every result reaches the SyncHandler along with the row count captured before the request.
 */
package com.elnelio;

import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.data.QAComment;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

import java.util.List;

// Loads older comments when the list is scrolled back to the top
class CommentScrollListener implements AbsListView.OnScrollListener {
    int countNums;
    private QAQuestionActivity.CommentFragment.LoadListHandler loadListHandler;
    QAQuestionActivity.CommentFragment.SyncHandler syncHandler;
    final QAQuestionActivity.CommentFragment fragment;

    CommentScrollListener(QAQuestionActivity.CommentFragment commentFragment) {
        fragment = commentFragment;
        countNums = 0;
        loadListHandler = new QAQuestionActivity.CommentFragment.LoadListHandler(fragment);
        syncHandler = new QAQuestionActivity.CommentFragment.SyncHandler(fragment);
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (scrollState == 0 && view.getFirstVisiblePosition() <= 0) {
            countNums = view.getCount();
            // Example: with commentnums 12 and 12 rows listed, only the toast is shown.
            if (QAQuestionActivity.qa.commentnums <= countNums) {
                Toast.makeText(fragment.getActivity(), "没有找到更多的评论了", 1).show();
            } else {
                QAQuestionActivity.progressBar.setVisibility(0);
                loadListHandler.obtainMessage(countNums).sendToTarget();
                if (!fragment.isSyncAll) {
                    // Copied into a final local, so the callback reports the count from this
                    // scroll even if a later scroll changes countNums first.
                    final int rowsBefore = countNums;
                    SyncQA syncqa = new SyncQA(Setting.homeURL, Setting.encoding, fragment.getActivity());
                    syncqa.commentList(QAQuestionActivity.id, "", fragment.syncEndTime, QAQuestionActivity.qa.userprimid, QAQuestionActivity.nums, 0, fragment.offset);
                    syncqa.setOnCommentListCallBack(new SyncQA.CommentListCallBack() {

                        private int commentNums = 0;

                        public void OnCommentListCallBack(int result, List<QAComment> list) {
                            if (result == 1) {
                                commentNums = list.size();
                                // Fewer rows than offset, for example 7 when offset is 10, means
                                // no older comments remain, so later scrolls skip the request.
                                if (commentNums < fragment.offset)
                                    fragment.isSyncAll = true;
                                // The last row's updatetime becomes the end time for the next page
                                // request.
                                if (commentNums > 0)
                                    fragment.syncEndTime = list.get(commentNums - 1).updatetime;
                            }
                            syncHandler.obtainMessage(result, Integer.valueOf(rowsBefore)).sendToTarget();
                        }
                    });
                }
            }
        }
    }
}
