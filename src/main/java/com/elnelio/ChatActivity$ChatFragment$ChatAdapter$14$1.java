/*
 * Delete option of the dialog built by ChatAdapter$14: it closes the adapter's shared dialog, then
 * deletes the message at the captured position through deleteIMMessage.
 */
package com.elnelio;

import android.view.View;

class ChatActivity$ChatFragment$ChatAdapter$14$1 implements View.OnClickListener {
	final ChatActivity$ChatFragment$ChatAdapter$14 owner;
	private final int position;


	ChatActivity$ChatFragment$ChatAdapter$14$1(ChatActivity$ChatFragment$ChatAdapter$14 longClickListener, int position) {
		this.owner = longClickListener;
		this.position = position;
	}


	@Override
	public void onClick(View view) {
		owner.adapter.dialog.dismiss();
		owner.adapter.deleteIMMessage(this.position);
	}
}
