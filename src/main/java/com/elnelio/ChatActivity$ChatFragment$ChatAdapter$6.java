/*
 * Click handler that plays or stops an audio message. It keeps the message's read flag in step in
 * the in-memory list and in the database: -1 marks audio whose local file is missing, and 1 marks
 * audio that has been played. When the file is present, it toggles playback through ChatActivity's
 * shared player and uses the fragment's playingChatId to track the playing row. The play callback
 * clears that id and the keep-screen-on flag when playback ends.
 */
package com.elnelio;

import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.data.BXAudio;
import com.elnelio.data.IMMessage;

import java.io.File;

class ChatActivity$ChatFragment$ChatAdapter$6 implements View.OnClickListener {
    final ChatActivity.ChatFragment.ChatAdapter adapter;
    private final int position;
    private final BXAudio bxAudio;

    ChatActivity$ChatFragment$ChatAdapter$6(ChatActivity.ChatFragment.ChatAdapter adapter, int i, BXAudio bXAudio) {
        this.adapter = adapter;
        this.position = i;
        this.bxAudio = bXAudio;
    }

    public void onClick(View v) {
        // A row already flagged -1 only vibrates. The file is not checked again and the flag
        // stays.
        if (((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).read == -1) {
            ((Vibrator) this.adapter.fragment.getActivity().getSystemService("vibrator")).vibrate(300);
            return;
        }
        // initDB runs before dbIMMessage is used further down.
        ChatActivity.initDB(this.adapter.fragment.getActivity());
        File file = new File(this.bxAudio.localpath);
        // An empty path, a missing file or a zero-length file all count as missing. The flag is
        // set in memory and the list redrawn before the flag is written to the database.
        if (this.bxAudio.localpath.equals("") || !file.exists() || file.length() <= 0) {
            ((Vibrator) this.adapter.fragment.getActivity().getSystemService("vibrator")).vibrate(300);
            ((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).read = -1;
            this.adapter.fragment.chatAdapter.notifyDataSetChanged();
            ChatActivity.dbIMMessage.updateReadById(((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).id, -1);
            return;
        }
        // The database is written only on the first successful tap, while read is not yet 1.
        if (((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).read != 1) {
            ChatActivity.dbIMMessage.updateReadById(((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).id, 1);
            ((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).read = 1;
        }
        // Tapping the row that is playing stops the player. Tapping any other row makes it the
        // playing row and starts its clip.
        if (((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).id.equals(this.adapter.fragment.playingChatId)) {
            this.adapter.fragment.playingChatId = "";
            ChatActivity.closeMediaPlayer();
        } else {
            this.adapter.fragment.playingChatId = ((IMMessage) this.adapter.fragment.imMessageList.get(this.position)).id;
            // keep the screen on while the clip plays
            this.adapter.fragment.getActivity().getWindow().setFlags(128, 128);
            ChatActivity.playAudio(this.bxAudio.localpath, this.adapter.fragment.getActivity(), new ChatActivity.PlayedCallBack() {
                public void onPlayed(int result) {
                    // A result of -1 shows an error toast and a result of 1 gives a short
                    // vibration. Every result then clears playingChatId on the static fragment,
                    // refreshes its adapter and drops the keep-screen-on flag.
                    if (result == -1) {
                        Toast.makeText(adapter.fragment.getActivity(), "无法播放，语言文件错误", 1).show();
                    } else if (result == 1) {
                        ((Vibrator) adapter.fragment.getActivity().getSystemService("vibrator")).vibrate(200);
                    }
                    ChatActivity.chatFragment.playingChatId = "";
                    ChatActivity.chatFragment.chatAdapter.notifyDataSetChanged();
                    adapter.fragment.getActivity().getWindow().clearFlags(128);
                }
            });
        }
        // This redraw shows the new playing state and read flag at once, before the callback's own
        // refresh when playback ends.
        this.adapter.fragment.chatAdapter.notifyDataSetChanged();
    }
}
