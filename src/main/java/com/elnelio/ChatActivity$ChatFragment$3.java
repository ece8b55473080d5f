/*
 * Click listener that hides the fragment's emotion grid when it is visible and otherwise does
 * nothing.
 */
package com.elnelio;

import android.view.View;

class ChatActivity$ChatFragment$3 implements View.OnClickListener {
	final ChatActivity.ChatFragment chatFragment;


	ChatActivity$ChatFragment$3(ChatActivity.ChatFragment fragment) {
		this.chatFragment = fragment;
	}


	@Override
	public void onClick(View view) {
		if (chatFragment.emotionGridView.getVisibility() == View.VISIBLE) {
			chatFragment.emotionGridView.setVisibility(View.GONE);
		}
	}
}
