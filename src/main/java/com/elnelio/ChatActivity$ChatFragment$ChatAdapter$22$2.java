/*
 * Delete option of the dialog for the user's own text message. The click closes the dialog held by
 * the long-press listener and asks the adapter to delete the message at the captured position.
 */
package com.elnelio;

import android.view.View;

class ChatActivity$ChatFragment$ChatAdapter$22$2 implements View.OnClickListener {
    final ChatActivity$ChatFragment$ChatAdapter$22 listener;
    private final int position;

    ChatActivity$ChatFragment$ChatAdapter$22$2(ChatActivity$ChatFragment$ChatAdapter$22 listener, int i) {
        this.listener = listener;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        listener.adapter.dialog.dismiss();
        listener.adapter.deleteIMMessage(position);
    }
}
