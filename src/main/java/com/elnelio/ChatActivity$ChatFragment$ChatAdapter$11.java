/*
 * Long-press handler for a text message. It vibrates briefly, builds a new Dialog from
 * layer_chat_text_option and stores it in the adapter's dialog field, which the forward, delete
 * and copy listeners later dismiss. The dialog is titled with ChatActivity.chatUserName. It also
 * lists the spans that Functions.getSpanFromContent extracts from the message content, shown
 * through the adapter's SpanAdapter. All three option listeners receive the same captured
 * position.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.lib.Functions;

class ChatActivity$ChatFragment$ChatAdapter$11 implements View.OnLongClickListener {
	final ChatActivity.ChatFragment.ChatAdapter adapter;
	private final int position;


	ChatActivity$ChatFragment$ChatAdapter$11(ChatActivity.ChatFragment.ChatAdapter chatAdapter, int position) {
		this.adapter = chatAdapter;
		this.position = position;
	}


	// Shows the forward / copy / delete options for a text message
	@Override
	public boolean onLongClick(View view) {
		((Vibrator) adapter.chatFragment.getActivity().getSystemService(
				Context.VIBRATOR_SERVICE)).vibrate(100L);
		// Each long press replaces adapter.dialog, and the option listeners dismiss whatever
		// dialog that field holds when they are clicked.
		adapter.dialog = new Dialog(adapter.chatFragment.getActivity());
		adapter.dialog.requestWindowFeature(1);
		View dialogView = LayoutInflater.from(this.adapter.chatFragment.getActivity()).inflate(
				R.layout.layer_chat_text_option, null);
		this.adapter.dialog.setContentView(dialogView);
		// The dialog is shown before its child views are looked up; the lookups go through the
		// inflated dialogView, so listeners and the span adapter are attached to the visible
		// dialog right after.
		this.adapter.dialog.show();
		TextView titleTextView = (TextView) dialogView
				.findViewById(R.id.chattextoption_layer_title);
		TextView forwardTextView = (TextView) dialogView
				.findViewById(R.id.chattextoption_layer_forward);
		TextView copyTextView = (TextView) dialogView
				.findViewById(R.id.chattextoption_layer_copy);
		TextView deleteTextView = (TextView) dialogView
				.findViewById(R.id.chattextoption_layer_delete);
		ListView spanListView = (ListView) dialogView
				.findViewById(R.id.chattextoption_layer_span);
		titleTextView.setText(ChatActivity.chatUserName);
		forwardTextView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$11$1(this, position));
		deleteTextView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$11$2(this, position));
		copyTextView.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$11$3(this, position));
		spanListView.setAdapter(adapter.new SpanAdapter(Functions
				.getSpanFromContent(adapter.chatFragment.imMessageList
						.get(position).content)));
		// Returning true consumes the long press, so a click listener on the same view does not
		// run on release.
		return true;
	}
}
