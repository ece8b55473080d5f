/*
 * Send-button handler that refuses to send when ChatActivity's static isFriend flag is false or
 * isBlock is true, vibrating for 300 ms and showing a toast. Otherwise it sends the text from
 * contentEditText through ChatActivity.iElneLioIMService in two remote calls: one builds an
 * IMMessage for chatUserIM and one delivers it. The resulting message is then posted to
 * newMessageHandler with what code 1.
 */
package com.elnelio;

import android.content.Context;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.data.IMMessage;
import com.elnelio.lib.IMFunctions;

class ChatActivity$ChatFragment$5 implements View.OnClickListener {
	final ChatActivity.ChatFragment chatFragment;
	/**
	 * Holds the last text read from the input field; it is only set and read inside onClick.
	 */
	private String content;


	ChatActivity$ChatFragment$5(ChatActivity.ChatFragment fragment) {
		this.chatFragment = fragment;
		this.content = "";
	}


	@Override
	public void onClick(View view) {
		// The friend check runs before the block check, so a user who is not a friend and is also
		// blocked gets the first toast. An empty input sends nothing and only returns focus to the
		// field.
		if (!ChatActivity.isFriend) {
			((Vibrator) this.chatFragment.getActivity().getSystemService(
					Context.VIBRATOR_SERVICE)).vibrate(300L);
			Toast.makeText(this.chatFragment.getActivity(), "发送失败，该用户只接收好友信息",
					Toast.LENGTH_LONG).show();
		} else if (ChatActivity.isBlock) {
			((Vibrator) this.chatFragment.getActivity().getSystemService(
					Context.VIBRATOR_SERVICE)).vibrate(300L);
			Toast.makeText(this.chatFragment.getActivity(), "发送失败，该用户在你的黑名单中",
					Toast.LENGTH_LONG).show();
		} else {
			content = chatFragment.contentEditText.getText().toString();
			if (content.equals("")) {
				chatFragment.contentEditText.requestFocus();
			} else {
				// The field is cleared only after the remote calls succeed, so the typed text is
				// kept if they throw RemoteException.
				try {
					IMMessage imMessage = ChatActivity.iElneLioIMService
							.iNewSendMessage(ChatActivity.chatUserIM,
									IMFunctions.getMessage(content, 1));
					ChatActivity.iElneLioIMService.iSendMessage(imMessage);
					chatFragment.contentEditText.setText("");
					chatFragment.newMessageHandler.obtainMessage(1, imMessage)
							.sendToTarget();
				} catch (RemoteException e) {
					e.printStackTrace();
					Toast.makeText(this.chatFragment.getActivity(), "发送失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
