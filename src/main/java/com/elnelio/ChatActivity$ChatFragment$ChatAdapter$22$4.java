/*
 * Resend option of the same dialog. IMFunctions converts the message at the captured position into
 * the service's message form. The remote IM service then creates a new message for the current
 * chat user from it and sends it. Depending on the original message's send state, either the list
 * entry is updated in place or the new message is handed to the fragment's handler.
 */
package com.elnelio;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.elnelio.data.IMMessage;
import com.elnelio.lib.IMFunctions;

class ChatActivity$ChatFragment$ChatAdapter$22$4 implements View.OnClickListener {
    final ChatActivity$ChatFragment$ChatAdapter$22 listener;
    private final int position;

    ChatActivity$ChatFragment$ChatAdapter$22$4(ChatActivity$ChatFragment$ChatAdapter$22 listener, int i) {
        this.listener = listener;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        listener.adapter.dialog.dismiss();
        try {
            // Either service call may throw RemoteException. The catch logs it and shows a short
            // toast, and the message list is left unchanged.
            IMMessage newMessage = ChatActivity.iElneLioIMService.iNewSendMessage(ChatActivity.chatUserIM, IMFunctions.getBXIMMessageByIMMessage(listener.adapter.fragment.imMessageList.get(position)));
            ChatActivity.iElneLioIMService.iSendMessage(newMessage);
            // a failed message is resent in place, otherwise the copy is appended as a new message
            if (listener.adapter.fragment.imMessageList.get(position).send == -1) {
                // Only the send state is copied from the new message. The old entry keeps its id
                // and content, and the list length stays the same.
                listener.adapter.fragment.imMessageList.get(position).send = newMessage.send;
                listener.adapter.fragment.chatAdapter.notifyDataSetChanged();
                return;
            }
            // The new message travels as the handler message's obj with what set to 1. The
            // fragment's handler decides what code 1 does.
            listener.adapter.fragment.newMessageHandler.obtainMessage(1, newMessage).sendToTarget();
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(v.getContext(), "发送失败", Toast.LENGTH_SHORT).show();
        }
    }
}
