/*
 * When the list stops scrolling with its first row in view, compares the rows it holds with the
 * answer count on the shared question object, and then either shows a toast or starts a load. A
 * load posts the current row count to the fragment's LoadListHandler. Unless the fragment has
 * marked every answer as synced, it also asks the server for one page of answers ending at the
 * fragment's syncEndTime. The reply updates isSyncAll and syncEndTime, then reaches the
 * SyncHandler.
 */
package com.elnelio;

import android.widget.AbsListView;
import android.widget.Toast;

import com.elnelio.data.QAAnswer;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

import java.util.List;

// Loads older answers when the list is scrolled back to the top
class AnswerScrollListener implements AbsListView.OnScrollListener {
    /**
     * Row count saved on the last idle-at-top event; the server callback reads this field when it
     * fires, not a copy taken at request time.
     */
    int countNums;
    private QAQuestionActivity.QuestionFragment.LoadListHandler loadListHandler;
    QAQuestionActivity.QuestionFragment.SyncHandler syncHandler;
    final QAQuestionActivity.QuestionFragment fragment;

    AnswerScrollListener(QAQuestionActivity.QuestionFragment questionFragment) {
        fragment = questionFragment;
        loadListHandler = new QAQuestionActivity.QuestionFragment.LoadListHandler(fragment);
        syncHandler = new QAQuestionActivity.QuestionFragment.SyncHandler(fragment);
        countNums = 0;
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        // 0 is SCROLL_STATE_IDLE, so nothing happens while the list is moving or when its first
        // row is not in view.
        if (scrollState == 0 && view.getFirstVisiblePosition() <= 0) {
            countNums = view.getCount();
            // Example: with messagenums 20 and 20 rows already shown, there is nothing left to
            // fetch.
            if (QAQuestionActivity.qa.messagenums <= countNums) {
                Toast.makeText(fragment.getActivity(), "没有找到更多的对答了", 1).show();
            } else {
                QAQuestionActivity.progressBar.setVisibility(0);
                loadListHandler.obtainMessage(countNums).sendToTarget();
                if (!fragment.isSyncAll) {
                    SyncQA syncqa = new SyncQA(Setting.homeURL, Setting.encoding, fragment.getActivity());
                    syncqa.answerList(QAQuestionActivity.id, "", fragment.syncEndTime, QAQuestionActivity.qa.userprimid, 0, fragment.offset);
                    syncqa.setOnAnswerListCallBack(new SyncQA.AnswerListCallBack() {

                        private int qaNums = 0;

                        public void OnAnswerListCallBack(int result, List<QAAnswer> list) {
                            if (result == 1) {
                                qaNums = list.size();
                                // A page shorter than offset means the server has no older
                                // answers, so later scrolls skip the request.
                                if (qaNums < fragment.offset)
                                    fragment.isSyncAll = true;
                                // The last row's updatetime becomes the end time for the next page
                                // request.
                                if (qaNums > 0)
                                    fragment.syncEndTime = list.get(qaNums - 1).updatetime;
                            }
                            syncHandler.obtainMessage(result, Integer.valueOf(countNums)).sendToTarget();
                        }
                    });
                }
            }
        }
    }
}
