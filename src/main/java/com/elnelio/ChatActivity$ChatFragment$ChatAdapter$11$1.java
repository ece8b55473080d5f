/*
 * Forward option of the text-message dialog: it dismisses the adapter's shared dialog, then starts
 * ForwardActivity with the message's id, using request code 100 so the host activity's
 * onActivityResult receives the outcome.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class ChatActivity$ChatFragment$ChatAdapter$11$1 implements View.OnClickListener {
	final ChatActivity$ChatFragment$ChatAdapter$11 owner;
	private final int position;


	ChatActivity$ChatFragment$ChatAdapter$11$1(ChatActivity$ChatFragment$ChatAdapter$11 longClickListener, int position) {
		this.owner = longClickListener;
		this.position = position;
	}


	@Override
	public void onClick(View view) {
		owner.adapter.dialog.dismiss();
		Intent intent = new Intent(
				owner.adapter.chatFragment.getActivity(),
				ForwardActivity.class);
		intent
				.putExtra(
						"id",
						owner.adapter.chatFragment.imMessageList
								.get(position).id);
		owner.adapter.chatFragment.getActivity().startActivityForResult(
				intent, 100);
	}
}
