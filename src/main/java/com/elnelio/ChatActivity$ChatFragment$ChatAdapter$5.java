/*
 * Long-press handler for another kind of chat row, with the same flow as the delete-only dialog.
 * It vibrates, opens a dialog without a title that is stored in adapter.dialog and titled with
 * ChatActivity.chatUserName, and links the delete option to the adapter. That option dismisses the
 * stored dialog and then deletes the message at the position captured when the listener was made.
 */
package com.elnelio;

import android.app.Dialog;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

class ChatActivity$ChatFragment$ChatAdapter$5 implements View.OnLongClickListener {
    final ChatActivity.ChatFragment.ChatAdapter adapter;
    private final int position;

    ChatActivity$ChatFragment$ChatAdapter$5(ChatActivity.ChatFragment.ChatAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public boolean onLongClick(View view) {
        ((Vibrator) this.adapter.fragment.getActivity().getSystemService("vibrator")).vibrate(100);
        this.adapter.dialog = new Dialog(this.adapter.fragment.getActivity());
        this.adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this.adapter.fragment.getActivity()).inflate(R.layout.layer_chat_tiaoxi_option, null);
        this.adapter.dialog.setContentView(dialogView);
        this.adapter.dialog.show();
        TextView titleView = (TextView) dialogView.findViewById(R.id.chattiaoxioption_layer_title);
        TextView deleteView = (TextView) dialogView.findViewById(R.id.chattiaoxioption_layer_delete);
        titleView.setText(ChatActivity.chatUserName);
        deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adapter.dialog.dismiss();
                adapter.deleteIMMessage(position);
            }
        });
        // Returning false leaves the long press unconsumed, so a normal click can still follow on
        // release.
        return false;
    }
}
