/*
 * Shows the long-press menu for one entry of fragment.dialogList using the asked-answer layout,
 * which offers only copy and delete. onLongClick vibrates, shows a new Dialog titled with the
 * entry's username, and shows delete only to the entry's author; unlike the menu in
 * DialogAdapter$2, the entry's type plays no part here. Copy puts the raw content on the clipboard
 * and shows a toast. Delete sends a SyncQA deleteAnswer request keyed by primid, then posts the
 * result code, the position and the entry map to a DeleteAnswerHandler for the fragment. Both
 * actions dismiss the dialog first.
 */
package com.elnelio;

import android.app.Dialog;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;

import java.util.Map;

class QAQuestionActivity$QuestionFragment$DialogAdapter$4 implements View.OnLongClickListener {
    final QAQuestionActivity.QuestionFragment.DialogAdapter dialogAdapter;
    /**
     * Index into dialogList fixed at construction; each action looks the entry up again when it
     * runs.
     */
    private final int position;
    /**
     * Set by onLongClick and read by both nested listeners to dismiss the menu; null until the
     * first long press.
     */
    Dialog dialog;

    class CopyClickListener implements View.OnClickListener {
        CopyClickListener() {
        }

        public void onClick(View arg0) {
            QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialog.dismiss();
            Functions.copyToClipboard(QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialogAdapter.fragment.getActivity(), ((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.position)).get("content")).toString());
            Toast.makeText(QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialogAdapter.fragment.getActivity(), "成功复制内容", Toast.LENGTH_LONG).show();
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        QAQuestionActivity.QuestionFragment.DeleteAnswerHandler deleteAnswerHandler;

        class DeleteCallBack implements SyncQA.DeleteAnswerCallBack {
            /**
             * Captured when DeleteCallBack is built, immediately after deleteAnswer is sent, so
             * the message carries the map seen at that moment even if the list changes before the
             * reply.
             */
            private final Map item = (Map) QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.position);

            DeleteCallBack() {
            }

            public void OnDeleteAnswerCallBack(int resultCode) {
                // The handler removes the entry (obj) on result code 1, on the main thread.
                DeleteClickListener.this.deleteAnswerHandler.obtainMessage(resultCode, QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.position, 0, this.item).sendToTarget();
            }
        }

        DeleteClickListener() {
            // Created together with the listener inside onLongClick, so it exists before any tap
            // on delete.
            this.deleteAnswerHandler = new QAQuestionActivity.QuestionFragment.DeleteAnswerHandler(QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialogAdapter.fragment);
        }

        public void onClick(View arg0) {
            QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialog.dismiss();
            // Shows the activity-wide progress bar; nothing in this listener hides it again.
            QAQuestionActivity.progressBar.setVisibility(View.VISIBLE);
            SyncQA sync = new SyncQA(Setting.homeURL, Setting.encoding, QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialogAdapter.fragment.getActivity());
            // A missing primid fails at toString, and a non-String value fails at the cast, before
            // any request is sent.
            sync.deleteAnswer(Functions.getInteger(((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$4.this.position)).get("primid")).toString()));
            sync.setOnDeleteAnswerCallBack(new DeleteCallBack());
        }
    }

    QAQuestionActivity$QuestionFragment$DialogAdapter$4(QAQuestionActivity.QuestionFragment.DialogAdapter dialogAdapter, final int position) {
        this.dialogAdapter = dialogAdapter;
        this.position = position;
        this.dialog = null;
    }

    public boolean onLongClick(View v) {
        ((Vibrator) this.dialogAdapter.fragment.getActivity().getSystemService("vibrator")).vibrate(100);
        this.dialog = new Dialog(this.dialogAdapter.fragment.getActivity());
        // requestWindowFeature must come before setContentView, which is why it runs first.
        this.dialog.requestWindowFeature(1);
        View view = LayoutInflater.from(this.dialogAdapter.fragment.getActivity()).inflate(R.layout.layer_qaquestion_answer_asked, null);
        this.dialog.setContentView(view);
        this.dialog.show();
        TextView title = (TextView) view.findViewById(R.id.qaquestionanswerasked_layer_title);
        TextView copy = (TextView) view.findViewById(R.id.qaquestionanswerasked_layer_copy);
        TextView delete = (TextView) view.findViewById(R.id.qaquestionanswerasked_layer_delete);
        title.setText(((String) ((Map) this.dialogAdapter.fragment.dialogList.get(this.position)).get("username")).toString());
        copy.setOnClickListener(new CopyClickListener());
        // Only the author of the entry can delete it
        if (Functions.getInteger(((String) ((Map) this.dialogAdapter.fragment.dialogList.get(this.position)).get("userprimid")).toString()) == Setting.userAccount.primid) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        // The listener is attached even when delete is GONE, but a GONE view receives no clicks.
        delete.setOnClickListener(new DeleteClickListener());
        // Returning false reports the long click as not consumed.
        return false;
    }
}
