/*
 * Playback callback created for one voice message. A result of -1 shows an error toast and a
 * result of 1 vibrates. Any result then clears ChatActivity.chatFragment's playingChatId,
 * refreshes its adapter, and removes the keep-screen-on flag.
 */
package com.elnelio;

import android.content.Context;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Toast;

class ChatActivity$ChatFragment$ChatAdapter$17$1 implements ChatActivity.PlayedCallBack {
	final ChatActivity$ChatFragment$ChatAdapter$17 owner;


	ChatActivity$ChatFragment$ChatAdapter$17$1(ChatActivity$ChatFragment$ChatAdapter$17 clickListener) {
		this.owner = clickListener;
	}


	// -1: the audio file could not be played, 1: playback finished
	@Override
	public void onPlayed(int result) {
		if (result == -1) {
			Toast.makeText(owner.adapter.chatFragment.getActivity(),
					"无法播放，语言文件错误", Toast.LENGTH_LONG).show();
		} else if (result == 1) {
			((Vibrator) owner.adapter.chatFragment.getActivity()
					.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
		}
		ChatActivity.chatFragment.playingChatId = "";
		ChatActivity.chatFragment.chatAdapter.notifyDataSetChanged();
		// This clears the FLAG_KEEP_SCREEN_ON that ChatAdapter$17 sets just before calling
		// playAudio, so the screen can sleep again once playback ends or fails.
		owner.adapter.chatFragment.getActivity().getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
