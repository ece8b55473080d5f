/*
 * Copy option of the same dialog. The click closes the dialog, copies the content string of the
 * message at the captured position to the clipboard through Functions.copyToClipboard, and
 * confirms with a long toast.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;

class ChatActivity$ChatFragment$ChatAdapter$22$3 implements View.OnClickListener {
    final ChatActivity$ChatFragment$ChatAdapter$22 listener;
    private final int position;

    ChatActivity$ChatFragment$ChatAdapter$22$3(ChatActivity$ChatFragment$ChatAdapter$22 listener, int i) {
        this.listener = listener;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        listener.adapter.dialog.dismiss();
        // The position was fixed when the long press built the dialog, so it indexes imMessageList
        // as the list stood at that moment.
        Functions.copyToClipboard(listener.adapter.fragment.getActivity(), listener.adapter.fragment.imMessageList.get(position).content);
        Toast.makeText(listener.adapter.fragment.getActivity(), "成功复制内容", Toast.LENGTH_LONG).show();
    }
}
