/*
 * Handles a long press on a comment row, but only when the signed-in account wrote that comment or
 * asked the question. In that case it vibrates, opens a dialog with no title that names the
 * commenter, and wires the dialog's delete item. Delete dismisses the dialog, shows the shared
 * progress bar and asks the server to remove the comment by its primid. The result goes to a
 * CommentHandler built for the fragment. The position given at construction indexes
 * fragment.commentList both when the press happens and when delete runs.
 */
package com.elnelio;

import android.app.Dialog;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

// Lets the comment author or the asker delete a comment
class CommentItemLongClickListener implements View.OnLongClickListener {
    /**
     * Set when the dialog is built; the delete listener reads this field to dismiss it.
     */
    Dialog dialog;
    private final int position;
    final QAQuestionActivity.CommentFragment fragment;

    CommentItemLongClickListener(QAQuestionActivity.CommentFragment commentFragment, int i) {
        fragment = commentFragment;
        dialog = null;
        position = i;
    }

    public boolean onLongClick(View view) {
        // Both ids in the row map are strings, turned into ints with Functions.getInteger before
        // being compared with the account's primid.
        if ((Functions.getInteger(fragment.commentList.get(position).get("userprimid").toString()) == Setting.userAccount.primid) || (QAQuestionActivity.qa.askuserprimid == Setting.userAccount.primid)) {
            Vibrator vibrator = (Vibrator)fragment.getActivity().getSystemService("vibrator");
            long vibrateTimes[] = {100L};
            // Only the single 100 ms entry of the array is used, as one vibration.
            vibrator.vibrate(vibrateTimes[0]);
            dialog = new Dialog(fragment.getActivity());
            // 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
            dialog.requestWindowFeature(1);
            View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_qaquestion_comment, null);
            dialog.setContentView(dialogView);
            dialog.show();
            TextView titleTextView = (TextView)dialogView.findViewById(R.id.qaquestioncomment_layer_title);
            TextView deleteTextView = (TextView)dialogView.findViewById(R.id.qaquestioncomment_layer_delete);
            titleTextView.setText(fragment.commentList.get(position).get("username").toString());
            deleteTextView.setOnClickListener(new View.OnClickListener() {

                private QAQuestionActivity.CommentFragment.CommentHandler handler = new QAQuestionActivity.CommentFragment.CommentHandler(fragment);

                public void onClick(View view) {
                    dialog.dismiss();
                    QAQuestionActivity.progressBar.setVisibility(View.VISIBLE);
                    SyncQA syncqa = new SyncQA(Setting.homeURL, Setting.encoding, fragment.getActivity());
                    syncqa.deleteComment(Functions.getInteger(fragment.commentList.get(position).get("primid").toString()));
                    syncqa.setOnDeleteCommentCallBack(new SyncQA.DeleteCommentCallBack() {

                        public void OnDeleteCommentCallBack(int result) {
                            // The handler gets every result, failures included; on success it
                            // reloads the list on the main thread, where the adapter reads it.
                            handler.obtainMessage(result).sendToTarget();
                        }
                    });
                }
            });
            // Returning true consumes the press so no click follows; for other users false lets
            // the press fall through.
            return true;
        }
        return false;
    }
}
