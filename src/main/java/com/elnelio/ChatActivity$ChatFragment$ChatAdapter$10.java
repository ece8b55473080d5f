/*
 * Click listener bound to one message position that acts on that message's text. Text accepted by
 * Functions.isMobileNumber or isTel opens the dialer through a tel: URI, and text accepted by
 * isURL opens in WebViewerActivity. Text matching neither does nothing.
 */
package com.elnelio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnelio.lib.Functions;

class ChatActivity$ChatFragment$ChatAdapter$10 implements View.OnClickListener {
	final ChatActivity.ChatFragment.ChatAdapter adapter;
	private final int position;


	ChatActivity$ChatFragment$ChatAdapter$10(ChatActivity.ChatFragment.ChatAdapter chatAdapter, int position) {
		this.adapter = chatAdapter;
		this.position = position;
	}


	// Dials phone numbers and opens URLs found in the message text
	@Override
	public void onClick(View view) {
		// The phone checks run before the URL check, so text passing both is dialed, not opened.
		// Content is fetched from imMessageList at click time, so it reflects whichever message
		// holds this position then.
		if ((Functions
				.isMobileNumber(adapter.chatFragment.imMessageList.get(position).content))
				|| (Functions
						.isTel(adapter.chatFragment.imMessageList.get(position).content))) {
			Intent intent = new Intent(
					"android.intent.action.DIAL",
					Uri.parse("tel:"
							+ adapter.chatFragment.imMessageList
									.get(position).content));
			adapter.chatFragment.startActivity(intent);
		} else if (Functions
				.isURL(adapter.chatFragment.imMessageList
						.get(position).content)) {
			Intent intent = new Intent(
					adapter.chatFragment.getActivity(),
					WebViewerActivity.class);
			intent
					.putExtra(
							"url",
							adapter.chatFragment.imMessageList
									.get(position).content);
			adapter.chatFragment.startActivity(intent);
		}
	}
}
