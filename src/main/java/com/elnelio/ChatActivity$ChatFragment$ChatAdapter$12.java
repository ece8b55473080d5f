/*
 * Click listener for the current user's own avatar that opens their profile: ProfileSysActivity
 * when Setting.userAccount.type is 3, ProfileActivity otherwise. Unlike the partner's avatar, it
 * passes no id or fromchat extra and starts the screen from the host activity.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.setting.Setting;

class ChatActivity$ChatFragment$ChatAdapter$12 implements View.OnClickListener {
	final ChatActivity.ChatFragment.ChatAdapter adapter;


	ChatActivity$ChatFragment$ChatAdapter$12(ChatActivity.ChatFragment.ChatAdapter chatAdapter) {
		this.adapter = chatAdapter;
	}


	// Opens the current user's own profile
	@Override
	public void onClick(View view) {
		if (Setting.userAccount.type == 3) {
			Intent intent = new Intent(
					adapter.chatFragment.getActivity(),
					ProfileSysActivity.class);
			adapter.chatFragment.getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(
					adapter.chatFragment.getActivity(),
					ProfileActivity.class);
			adapter.chatFragment.getActivity().startActivity(intent);
		}
	}
}
