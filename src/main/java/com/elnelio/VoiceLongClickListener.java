/*
 * Starts a voice recording when the record button is long-pressed, unless the chat flags forbid
 * sending, in which case it vibrates for 300 ms and shows a toast instead. The file path, file
 * name and recorder it stores on the fragment are what the touch listener later stops, sends or
 * deletes when the finger lifts.
 */
package com.elnelio;

import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.lib.Env;
import com.elnelio.widget.audio.RecMicToMp3;

class VoiceLongClickListener implements View.OnLongClickListener {
    final ChatActivity.VoiceFragment voiceFragment;

    VoiceLongClickListener(ChatActivity.VoiceFragment voiceFragment) {
        this.voiceFragment = voiceFragment;
    }

    @Override
    public boolean onLongClick(View v) {
        // Clears any recording or timer still active before deciding whether a new one may start.
        this.voiceFragment.stopRecord();
        this.voiceFragment.stopTimer();
        if (!ChatActivity.isFriend) {
            ((Vibrator) this.voiceFragment.getActivity().getSystemService("vibrator")).vibrate(300);
            Toast.makeText(this.voiceFragment.getActivity(), "\u53d1\u9001\u5931\u8d25\uff0c\u8be5\u7528\u6237\u53ea\u63a5\u6536\u597d\u53cb\u4fe1\u606f", Toast.LENGTH_LONG).show();
        } else if (ChatActivity.isBlock) {
            ((Vibrator) this.voiceFragment.getActivity().getSystemService("vibrator")).vibrate(300);
            Toast.makeText(this.voiceFragment.getActivity(), "\u53d1\u9001\u5931\u8d25\uff0c\u8be5\u7528\u6237\u5728\u4f60\u7684\u9ed1\u540d\u5355\u4e2d", Toast.LENGTH_LONG).show();
        } else {
            ((Vibrator) this.voiceFragment.getActivity().getSystemService("vibrator")).vibrate(100);
            this.voiceFragment.filePath = Env.getCacheDir(this.voiceFragment.getActivity());
            // The current millisecond time becomes the file name, appended directly to the cache
            // directory path.
            this.voiceFragment.fileName = String.valueOf(System.currentTimeMillis());
            // Record to an MP3 file in the cache directory at 8000 Hz
            voiceFragment.recMicToMp3 = new RecMicToMp3(this.voiceFragment.filePath + this.voiceFragment.fileName, 8000);
            // The recorder reports its events to the fragment's record handler.
            voiceFragment.recMicToMp3.setHandle(this.voiceFragment.recordHandler);
            voiceFragment.recMicToMp3.start();
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
