/*
 * Click listener for the emotion button that shows or hides the fragment's emotion grid, swapping
 * moreImageView's background drawable so the button's look follows the grid's state.
 */
package com.elnelio;

import android.view.View;

class ChatActivity$ChatFragment$4 implements View.OnClickListener {
	final ChatActivity.ChatFragment chatFragment;


	ChatActivity$ChatFragment$4(ChatActivity.ChatFragment fragment) {
		this.chatFragment = fragment;
	}


	// Toggles the emotion panel and the button's background
	@Override
	public void onClick(View view) {
		if (chatFragment.emotionGridView.getVisibility() == View.VISIBLE) {
			chatFragment.emotionGridView.setVisibility(View.GONE);
			chatFragment.moreImageView
					.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
		} else {
			chatFragment.emotionGridView.setVisibility(View.VISIBLE);
			chatFragment.moreImageView
					.setBackgroundResource(R.drawable.chat_emotion_vertical_button_style);
		}
	}
}
