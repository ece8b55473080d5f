/*
 * Long-press handler that vibrates briefly and shows a delete-only dialog from
 * layer_chat_tiaoxi_option, titled with the fixed text 我. The dialog is kept in the adapter's
 * dialog field so the delete listener can dismiss it.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ChatActivity$ChatFragment$ChatAdapter$16 implements View.OnLongClickListener {
	final ChatActivity.ChatFragment.ChatAdapter adapter;
	private final int position;


	ChatActivity$ChatFragment$ChatAdapter$16(ChatActivity.ChatFragment.ChatAdapter chatAdapter, int position) {
		this.adapter = chatAdapter;
		this.position = position;
	}


	@Override
	public boolean onLongClick(View view) {
		((Vibrator) this.adapter.chatFragment.getActivity()
				.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
		this.adapter.dialog = new Dialog(
				this.adapter.chatFragment.getActivity());
		this.adapter.dialog.requestWindowFeature(1);
		View dialogView = LayoutInflater.from(
				this.adapter.chatFragment.getActivity()).inflate(
				R.layout.layer_chat_tiaoxi_option, null);
		this.adapter.dialog.setContentView(dialogView);
		this.adapter.dialog.show();
		TextView titleTextView = (TextView) dialogView
				.findViewById(R.id.chattiaoxioption_layer_title);
		TextView deleteTextView = (TextView) dialogView
				.findViewById(R.id.chattiaoxioption_layer_delete);
		titleTextView.setText("我");
		deleteTextView
				.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$16$1(
						this, this.position));
		// Returning false does not consume the long press, so a click listener on this view may
		// also fire on release.
		return false;
	}
}
