/*
 * Click handler for a voice message. A message already marked read == -1 only vibrates. Otherwise
 * the file at bxAudio.localpath is checked, and a missing file marks the message -1 both in memory
 * and through dbIMMessage. An existing file first marks the message read (1) if needed. It then
 * either starts playback, setting playingChatId and keeping the screen on until ChatAdapter$17$1
 * clears it, or, for the message already playing, clears playingChatId and closes the media
 * player.
 */
package com.elnelio;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.elnelio.data.BXAudio;
import com.elnelio.data.IMMessage;

import java.io.File;

class ChatActivity$ChatFragment$ChatAdapter$17 implements View.OnClickListener {
	final ChatActivity.ChatFragment.ChatAdapter adapter;
	private final int position;
	private final BXAudio bxAudio;


	ChatActivity$ChatFragment$ChatAdapter$17(ChatActivity.ChatFragment.ChatAdapter chatAdapter, int position, BXAudio bxAudio) {
		this.adapter = chatAdapter;
		this.position = position;
		this.bxAudio = bxAudio;
	}


	// Plays or stops a voice message; a missing file marks the message as broken (read = -1)
	@Override
	public void onClick(View view) {
		if (((IMMessage) adapter.chatFragment.imMessageList
				.get(position)).read == -1) {
			((Vibrator) this.adapter.chatFragment.getActivity()
					.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
		} else {
			// initDB is called with the activity before either branch writes read state through
			// ChatActivity.dbIMMessage.
			ChatActivity.initDB(this.adapter.chatFragment.getActivity());
			File audioFile = new File(this.bxAudio.localpath);
			if (!audioFile.exists()) {
				((Vibrator) this.adapter.chatFragment.getActivity()
						.getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(300L);
				((IMMessage) adapter.chatFragment.imMessageList
						.get(position)).read = -1;
				adapter.chatFragment.chatAdapter.notifyDataSetChanged();
				ChatActivity.dbIMMessage.updateReadById(
						((IMMessage) adapter.chatFragment.imMessageList
								.get(position)).id, -1);
			} else {
				// The read flag is written only when it differs from 1, so replaying an
				// already-read message makes no database call.
				if (((IMMessage) adapter.chatFragment.imMessageList
						.get(position)).read != 1) {
					ChatActivity.dbIMMessage.updateReadById(
							((IMMessage) adapter.chatFragment.imMessageList
									.get(position)).id, 1);
					((IMMessage) adapter.chatFragment.imMessageList
							.get(position)).read = 1;
				}
				if (!((IMMessage) adapter.chatFragment.imMessageList
						.get(position)).id
						.equals(adapter.chatFragment.playingChatId)) {
					adapter.chatFragment.playingChatId = ((IMMessage) adapter.chatFragment.imMessageList
							.get(position)).id;
					this.adapter.chatFragment
							.getActivity()
							.getWindow()
							.setFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					ChatActivity
							.playAudio(
									this.bxAudio.localpath,
									this.adapter.chatFragment.getActivity(),
									new ChatActivity$ChatFragment$ChatAdapter$17$1(
											this));
				} else {
					adapter.chatFragment.playingChatId = "";
					ChatActivity.closeMediaPlayer();
				}
				// Refreshing after both the start and stop branches lets every row rebind against
				// the new playingChatId.
				adapter.chatFragment.chatAdapter.notifyDataSetChanged();
			}
		}
	}
}
