/*
 * Builds the long-press menu for one entry of the fragment's dialogList and carries out whichever
 * action is then tapped. onLongClick vibrates, shows a new Dialog titled with the entry's
 * username, and decides for this entry whether ask, favorite and delete are visible; copy keeps
 * whatever visibility the layout gives it. Each nested listener first dismisses that dialog, then
 * reads the same map at the stored position. Ask stores the text in fragment.askContent and opens
 * a friend picker. Copy puts the text on the clipboard. Favorite and delete send a SyncQA request
 * whose callback posts the result code to a handler built for the fragment.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BXIMMessage;
import com.elnelio.data.QALibQuestion;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncQA;
import com.google.gson.Gson;

import java.util.Map;

class QAQuestionActivity$QuestionFragment$DialogAdapter$2 implements View.OnLongClickListener {
    final QAQuestionActivity.QuestionFragment.DialogAdapter dialogAdapter;
    /**
     * Index into fragment.dialogList fixed at construction; every lookup below re-reads the list
     * at this index, so the entry used is whatever sits there when the lookup runs.
     */
    private final int position;
    /**
     * Holds the dialog shown by the latest onLongClick and is read by the nested listeners at
     * click time; it is null until the first long press, and each long press replaces it.
     */
    Dialog dialog;

    class AskClickListener implements View.OnClickListener {
        AskClickListener() {
        }

        public void onClick(View arg0) {
            QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialog.dismiss();
            // The content value may be a JSON message. When Functions.isJson accepts it, only the
            // content field of the parsed BXIMMessage is kept; otherwise the raw string is used.
            // Each lookup casts the value to String, so a missing key ends in a
            // NullPointerException at toString.
            if (Functions.isJson(((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position)).get("content")).toString())) {
                QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.askContent = new Gson().fromJson(((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position)).get("content")).toString(), BXIMMessage.class).content;
            } else {
                QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.askContent = ((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position)).get("content")).toString();
            }
            // Opens FriendSelectorActivity with these flag extras.
            Intent intent = new Intent(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.getActivity(), FriendSelectorActivity.class);
            intent.putExtra("friend", 1);
            intent.putExtra("fans", 1);
            intent.putExtra("follow", 1);
            intent.putExtra("me", 0);
            intent.putExtra("tab", 1);
            // Because startActivityForResult is called on the fragment rather than the activity,
            // the result is delivered to the fragment with request code 2.
            QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.startActivityForResult(intent, 2);
        }
    }

    class CopyClickListener implements View.OnClickListener {
        CopyClickListener() {
        }

        public void onClick(View arg0) {
            QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialog.dismiss();
            // Copies the raw content string, JSON included, whereas the ask action unwraps a JSON
            // message first.
            Functions.copyToClipboard(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.getActivity(), ((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position)).get("content")).toString());
            Toast.makeText(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.getActivity(), "成功复制内容", Toast.LENGTH_LONG).show();
        }
    }

    class FavoriteClickListener implements View.OnClickListener {
        QAQuestionActivity.QuestionFragment.FavoriteHandler favoriteHandler;

        class FavoriteCallBack implements SyncQA.FavoriteLibQuestionCallBack {
            FavoriteCallBack() {
            }

            /**
             * Only the result code is forwarded, as the message's what; the returned QALibQuestion
             * is dropped.
             */
            public void OnFavoriteLibQuestionCallBack(int resultCode, QALibQuestion libQuestion) {
                FavoriteClickListener.this.favoriteHandler.obtainMessage(resultCode).sendToTarget();
            }
        }

        FavoriteClickListener() {
            // The handler is created together with the listener, inside onLongClick, so it exists
            // before any tap on favorite.
            this.favoriteHandler = new QAQuestionActivity.QuestionFragment.FavoriteHandler(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment);
        }

        public void onClick(View arg0) {
            QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialog.dismiss();
            // Shows the activity-wide progress bar before the request; nothing in this listener
            // hides it again.
            QAQuestionActivity.progressBar.setVisibility(View.VISIBLE);
            SyncQA sync = new SyncQA(Setting.homeURL, Setting.encoding, QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.getActivity());
            // Sends the whole raw content string, then registers the callback on the same SyncQA
            // instance.
            sync.favoriteLib(((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position)).get("content")).toString());
            sync.setOnFavoriteLibQuestionCallBack(new FavoriteCallBack());
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        QAQuestionActivity.QuestionFragment.DeleteAnswerHandler deleteAnswerHandler;

        class DeleteCallBack implements SyncQA.DeleteAnswerCallBack {
            /**
             * Captured when the callback object is built, right after deleteAnswer is sent, so the
             * handler gets the map that was at position then even if the list shifts before the
             * reply.
             */
            private final Map item = (Map) QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position);

            DeleteCallBack() {
            }

            public void OnDeleteAnswerCallBack(int resultCode) {
                // The handler removes the entry (obj) on result code 1, on the main thread.
                DeleteClickListener.this.deleteAnswerHandler.obtainMessage(resultCode, QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position, 0, this.item).sendToTarget();
            }
        }

        DeleteClickListener() {
            this.deleteAnswerHandler = new QAQuestionActivity.QuestionFragment.DeleteAnswerHandler(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment);
        }

        public void onClick(View arg0) {
            QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialog.dismiss();
            QAQuestionActivity.progressBar.setVisibility(View.VISIBLE);
            SyncQA sync = new SyncQA(Setting.homeURL, Setting.encoding, QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.getActivity());
            // The server delete is keyed by the entry's primid, converted with
            // Functions.getInteger.
            sync.deleteAnswer(Functions.getInteger(((String) ((Map) QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.dialogAdapter.fragment.dialogList.get(QAQuestionActivity$QuestionFragment$DialogAdapter$2.this.position)).get("primid")).toString()));
            sync.setOnDeleteAnswerCallBack(new DeleteCallBack());
        }
    }

    QAQuestionActivity$QuestionFragment$DialogAdapter$2(QAQuestionActivity.QuestionFragment.DialogAdapter dialogAdapter, final int position) {
        this.dialogAdapter = dialogAdapter;
        this.position = position;
        this.dialog = null;
    }

    public boolean onLongClick(View v) {
        ((Vibrator) this.dialogAdapter.fragment.getActivity().getSystemService("vibrator")).vibrate(100);
        this.dialog = new Dialog(this.dialogAdapter.fragment.getActivity());
        // Window features have to be requested before setContentView, so this call stays ahead of
        // it.
        this.dialog.requestWindowFeature(1);
        View view = LayoutInflater.from(this.dialogAdapter.fragment.getActivity()).inflate(R.layout.layer_qaquestion_answer, null);
        this.dialog.setContentView(view);
        this.dialog.show();
        TextView title = (TextView) view.findViewById(R.id.qaquestionanswer_layer_title);
        TextView ask = (TextView) view.findViewById(R.id.qaquestionanswer_layer_ask);
        TextView copy = (TextView) view.findViewById(R.id.qaquestionanswer_layer_copy);
        TextView delete = (TextView) view.findViewById(R.id.qaquestionanswer_layer_delete);
        TextView favorite = (TextView) view.findViewById(R.id.qaquestionanswer_layer_favorite);
        title.setText(((String) ((Map) this.dialogAdapter.fragment.dialogList.get(this.position)).get("username")).toString());
        // Ask appears only for type "1", and the delete rule below excludes that type, so ask and
        // delete are never visible together. Example: the viewer's own entry of type "1" shows ask
        // but not delete; their own entry of any other type shows delete but not ask.
        if (((String) ((Map) this.dialogAdapter.fragment.dialogList.get(this.position)).get("type")).toString().equals("1")) {
            ask.setVisibility(View.VISIBLE);
        } else {
            ask.setVisibility(View.GONE);
        }
        // Only the first entry can be added to favorites
        if (this.position == 0) {
            favorite.setVisibility(View.VISIBLE);
        } else {
            favorite.setVisibility(View.GONE);
        }
        // Own entries that are not of type "1" can be deleted
        if (Functions.getInteger(((String) ((Map) this.dialogAdapter.fragment.dialogList.get(this.position)).get("userprimid")).toString()) == Setting.userAccount.primid && !((String) ((Map) this.dialogAdapter.fragment.dialogList.get(this.position)).get("type")).toString().equals("1")) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        // Listeners are attached to all four views, but a GONE view receives no clicks, so hidden
        // actions cannot fire.
        ask.setOnClickListener(new AskClickListener());
        copy.setOnClickListener(new CopyClickListener());
        favorite.setOnClickListener(new FavoriteClickListener());
        delete.setOnClickListener(new DeleteClickListener());
        // Returning false reports the long click as not consumed.
        return false;
    }
}
