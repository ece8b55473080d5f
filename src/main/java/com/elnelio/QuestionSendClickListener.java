/*
 * Reads the trimmed text from contentEditText; if the text is empty, the click only returns focus
 * to the field. Otherwise it shows the shared progress bar and sends the text to the server. It
 * goes as an answer when the signed-in account matches the question's userprimid or askuserprimid,
 * and as a comment otherwise. Each reply goes to a handler built for the fragment: AnswerHandler
 * for answers, CommentHandler for comments.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.data.QAAnswer;
import com.elnelio.data.QAComment;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

import java.util.HashMap;
import java.util.Map;

// Sends an answer when the user is a party of the question, otherwise a comment
class QuestionSendClickListener implements View.OnClickListener {
    /**
     * Each click overwrites this field with the current text.
     */
    private String content;
    final QAQuestionActivity.QuestionFragment fragment;

    QuestionSendClickListener(QAQuestionActivity.QuestionFragment questionFragment) {
        fragment = questionFragment;
        content = "";
    }

    public void onClick(View view) {
        content = fragment.contentEditText.getText().toString().trim();
        if (Functions.isStringEmpty(content)) {
            fragment.contentEditText.requestFocus();
        } else {
            QAQuestionActivity.progressBar.setVisibility(View.VISIBLE);
            SyncQA syncqa = new SyncQA(Setting.homeURL, Setting.encoding, fragment.getActivity());
            // Example: if qa.userprimid is 5 and the signed-in primid is 5, the text becomes an
            // answer; a user with primid 9 who is neither party posts a comment instead.
            if ((QAQuestionActivity.qa.userprimid == Setting.userAccount.primid) || (QAQuestionActivity.qa.askuserprimid == Setting.userAccount.primid)) {
                syncqa.answer(QAQuestionActivity.id, content, 0);
                syncqa.setOnAnswerCallBack(new SyncQA.AnswerCallBack() {

                    private QAQuestionActivity.QuestionFragment.AnswerHandler answerHandler = new QAQuestionActivity.QuestionFragment.AnswerHandler(fragment);

                    public void OnAnswerCallBack(int result, QAAnswer qaanswer) {
                        // On success the answer's row goes with the handler message, which adds it
                        // to dialogList on the main thread.
                        if (result == 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("primid", String.valueOf(qaanswer.primid));
                            // "from" is "2" when the answer's author is the question's userprimid
                            // and "1" for any other author.
                            if (qaanswer.userprimid == QAQuestionActivity.qa.userprimid)
                                map.put("from", "2");
                            else
                                map.put("from", "1");
                            map.put("userprimid", String.valueOf(qaanswer.userprimid));
                            // Name and avatar are looked up in the local user store by the
                            // author's primid.
                            map.put("username", QAQuestionActivity.dbUserInfo.getUserName(qaanswer.userprimid));
                            map.put("avatar", QAQuestionActivity.dbUserInfo.getUserAvatar(qaanswer.userprimid, 3));
                            map.put("content", qaanswer.content);
                            map.put("createtime", qaanswer.createtime);
                            map.put("type", String.valueOf(qaanswer.type));
                            answerHandler.obtainMessage(result, map).sendToTarget();
                            return;
                        }
                        // On failure only the result code is sent, with no row attached.
                        answerHandler.obtainMessage(result).sendToTarget();
                    }
                });
            } else {
                syncqa.comment(QAQuestionActivity.id, content, 0, QAQuestionActivity.qa.userprimid);
                syncqa.setOnCommentCallBack(new SyncQA.CommentCallBack() {

                    private QAQuestionActivity.QuestionFragment.CommentHandler commentHandler = new QAQuestionActivity.QuestionFragment.CommentHandler(fragment);

                    public void OnCommentCallBack(int result, QAComment qacomment) {
                        // Unlike an answer, the returned comment is not used; only the result code
                        // reaches the handler.
                        commentHandler.obtainMessage(result).sendToTarget();
                    }
                });
            }
        }
    }
}
