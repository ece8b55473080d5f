/*
 * Click listener that toggles whether the message at the captured position is the fragment's
 * playingChatId: a different id becomes current, and the same id clears the field to an empty
 * string. The adapter is then refreshed so every row rebinds against the new value.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.data.IMMessage;

class ChatActivity$ChatFragment$ChatAdapter$13 implements View.OnClickListener {
	final ChatActivity.ChatFragment.ChatAdapter adapter;
	private final int position;


	ChatActivity$ChatFragment$ChatAdapter$13(ChatActivity.ChatFragment.ChatAdapter chatAdapter, int position) {
		this.adapter = chatAdapter;
		this.position = position;
	}


	@Override
	public void onClick(View view) {
		if (!adapter.chatFragment.playingChatId
				.equals(((IMMessage) adapter.chatFragment.imMessageList
						.get(position)).id)) {
			adapter.chatFragment.playingChatId = ((IMMessage) adapter.chatFragment.imMessageList
					.get(position)).id;
		} else {
			adapter.chatFragment.playingChatId = "";
		}
		adapter.chatFragment.chatAdapter.notifyDataSetChanged();
	}
}
