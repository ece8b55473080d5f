/*
 * Click handler that toggles which message the fragment marks as playing. Tapping the row whose id
 * equals playingChatId clears it to an empty string, and tapping any other row makes that row's id
 * current. The adapter is then refreshed so the rows redraw; no playback starts here.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.data.IMMessage;

class ChatActivity$ChatFragment$ChatAdapter$4 implements View.OnClickListener {
    final ChatActivity.ChatFragment.ChatAdapter adapter;
    private final int position;

    ChatActivity$ChatFragment$ChatAdapter$4(ChatActivity.ChatFragment.ChatAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        if (adapter.fragment.playingChatId.equals(((IMMessage) adapter.fragment.imMessageList.get(position)).id)) {
            adapter.fragment.playingChatId = "";
        } else {
            adapter.fragment.playingChatId = ((IMMessage) adapter.fragment.imMessageList.get(position)).id;
        }
        adapter.fragment.chatAdapter.notifyDataSetChanged();
    }
}
