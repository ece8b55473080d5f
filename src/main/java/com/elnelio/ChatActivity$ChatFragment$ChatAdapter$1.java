/*
 * Click listener for the chat partner's avatar that avoids stacking profile screens. When the chat
 * was opened with the fromprofile extra set to 1, it just finishes the activity. Otherwise it
 * opens a profile screen for ChatActivity.id.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class ChatActivity$ChatFragment$ChatAdapter$1 implements View.OnClickListener {
	final ChatActivity.ChatFragment.ChatAdapter adapter;


	ChatActivity$ChatFragment$ChatAdapter$1(ChatActivity.ChatFragment.ChatAdapter chatAdapter) {
		this.adapter = chatAdapter;
	}


	// Returns to the profile if opened from there, otherwise opens the chat partner's profile
	@Override
	public void onClick(View view) {
		if (this.adapter.chatFragment.getActivity().getIntent()
				.getIntExtra("fromprofile", 0) == 1) {
			this.adapter.chatFragment.getActivity().finish();
		} else if (ChatActivity.id > 0) {
			// This branch is reached only for an id above zero; an id of zero or less opens
			// nothing. A usertype of 3 routes to ProfileSysActivity and any other value to
			// ProfileActivity, and both receive fromchat=1.
			if (ChatActivity.chatUserIM.usertype == 3) {
				Intent intent1 = new Intent(
						this.adapter.chatFragment.getActivity(),
						ProfileSysActivity.class);
				intent1.putExtra("id", ChatActivity.id);
				intent1.putExtra("fromchat", 1);
				this.adapter.chatFragment.startActivity(intent1);
			} else {
				Intent intent2 = new Intent(
						this.adapter.chatFragment.getActivity(),
						ProfileActivity.class);
				intent2.putExtra("id", ChatActivity.id);
				intent2.putExtra("fromchat", 1);
				this.adapter.chatFragment.startActivity(intent2);
			}
		}
	}
}
