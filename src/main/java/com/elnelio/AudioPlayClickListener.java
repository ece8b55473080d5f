/*
 * Toggles which audio message is playing. Tapping a message other than the current playingChatId
 * makes it current, and tapping the current one clears the field to an empty string. The adapter
 * is then refreshed so every row redraws from that shared field.
 */
package com.elnelio;

import android.view.View;

class AudioPlayClickListener implements View.OnClickListener {
    private final int position;
    final ChatActivity.ChatFragment.ChatAdapter adapter;

    AudioPlayClickListener(ChatActivity.ChatFragment.ChatAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View arg0) {
        if (!adapter.fragment.playingChatId.equals(adapter.fragment.imMessageList.get(position).id)) {
            adapter.fragment.playingChatId = adapter.fragment.imMessageList.get(position).id;
        }
        else {
            adapter.fragment.playingChatId = "";
        }
        adapter.fragment.chatAdapter.notifyDataSetChanged();
    }
}
