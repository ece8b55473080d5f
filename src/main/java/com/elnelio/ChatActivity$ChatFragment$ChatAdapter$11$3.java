/*
 * Copy option of the text-message dialog: it closes the shared dialog, copies the content of the
 * message at the captured position through Functions.copyToClipboard, and confirms with a long
 * toast.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Functions;

class ChatActivity$ChatFragment$ChatAdapter$11$3 implements View.OnClickListener {
	final ChatActivity$ChatFragment$ChatAdapter$11 owner;
	private final int position;


	ChatActivity$ChatFragment$ChatAdapter$11$3(ChatActivity$ChatFragment$ChatAdapter$11 longClickListener, int position) {
		this.owner = longClickListener;
		this.position = position;
	}


	@Override
	public void onClick(View view) {
		owner.adapter.dialog.dismiss();
		Functions.copyToClipboard(
				owner.adapter.chatFragment.getActivity(),
				owner.adapter.chatFragment.imMessageList
						.get(position).content);
		Toast.makeText(owner.adapter.chatFragment.getActivity(),
				"成功复制内容", Toast.LENGTH_LONG).show();
	}
}
