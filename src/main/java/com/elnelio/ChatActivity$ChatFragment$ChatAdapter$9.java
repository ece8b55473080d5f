/*
 * Handles a long press on a photo message in the chat list by opening a small option dialog to
 * forward, save or delete that photo. The dialog is stored in the adapter's dialog field, and the
 * three option listeners read that field to dismiss it, so each new long press replaces the
 * previous reference. Each option listener receives this handler and the same position, and
 * reaches the adapter and the message list through it.
 */
package com.elnelio;

import android.app.Dialog;
import android.app.Service;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

	class ChatActivity$ChatFragment$ChatAdapter$9 implements View.OnLongClickListener{
		final ChatActivity.ChatFragment.ChatAdapter adapter;
		private final int position;
		
		ChatActivity$ChatFragment$ChatAdapter$9(ChatActivity.ChatFragment.ChatAdapter adapter, int position){
			this.adapter = adapter;
			this.position = position;
			
		}
		public boolean onLongClick(View p1)
		{
			
			Vibrator vbr = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
			// A short 100 ms vibration confirms the long press.
			vbr.vibrate(100);
			
			// The dialog is assigned to the shared field before the options are wired, so a tap on
			// any option dismisses this dialog.
			adapter.dialog = new Dialog(adapter.fragment.getActivity());
			adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LayoutInflater inflater = LayoutInflater.from(adapter.fragment.getActivity());  
			View layerView = inflater.inflate(R.layout.layer_chat_photo_option, null); 
			
			adapter.dialog.setContentView(layerView);
			adapter.dialog.show();
			
			// The views are looked up in the inflated layout after show(); the title shows the
			// current chat partner's name from ChatActivity.
			TextView layer_chatoption_title = (TextView) layerView.findViewById(R.id.chatphotooption_layer_title);
			TextView layer_chatoption_forward = (TextView) layerView.findViewById(R.id.chatphotooption_layer_forward);
			TextView layer_chatoption_save = (TextView) layerView.findViewById(R.id.chatphotooption_layer_save);
			TextView layer_chatoption_delete = (TextView) layerView.findViewById(R.id.chatphotooption_layer_delete);
			layer_chatoption_title.setText(ChatActivity.chatUserName);
			
			layer_chatoption_forward.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$9$1(this, position));
			
			layer_chatoption_save.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$9$2(this, position));
			
			layer_chatoption_delete.setOnClickListener(new ChatActivity$ChatFragment$ChatAdapter$9$3(this, position));
			
			// Returning true consumes the long press, so a click listener on the same view does
			// not run when the finger lifts.
			return true;
		}
		
		
	}
