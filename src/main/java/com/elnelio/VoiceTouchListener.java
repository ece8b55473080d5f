/*
 * Decides what happens to a recording when the finger lifts from the record button or the gesture
 * ends. A cancel, an outside event, or a release beyond the button's top or bottom edge stops the
 * timer and the recorder and deletes the file. A normal release with fewer than 2 timer counts is
 * rejected and the file deleted. Any other release sends the file along with its count.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class VoiceTouchListener implements View.OnTouchListener {
    final ChatActivity.VoiceFragment voiceFragment;

    VoiceTouchListener(ChatActivity.VoiceFragment voiceFragment) {
        this.voiceFragment = voiceFragment;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Codes 1, 3 and 4 are the MotionEvent constants for up, cancel and outside.
        int action = event.getAction();
        // Released outside the button vertically, or the gesture was cancelled: discard the recording
        if ((action == 1 && event.getY() > ((float) v.getHeight())) || ((action == 1 && event.getY() <= 0.0F) || action == 3 || action == 4)) {
            Toast.makeText(this.voiceFragment.getActivity(), "\u53d6\u6d88\u53d1\u9001", Toast.LENGTH_LONG).show();
            this.voiceFragment.stopTimer();
            this.voiceFragment.stopRecord();
            new File(this.voiceFragment.filePath + this.voiceFragment.fileName).delete();
        } else if (action == 1) {
            this.voiceFragment.stopTimer();
            this.voiceFragment.stopRecord();
            // For example, a playTime of 1 vibrates, shows a toast and removes the file.
            if (this.voiceFragment.playTime < 2) {
                ((Vibrator) this.voiceFragment.getActivity().getSystemService("vibrator")).vibrate(300);
                Toast.makeText(this.voiceFragment.getActivity(), "\u53d1\u9001\u5931\u8d25\uff0c\u5f55\u97f3\u65f6\u95f4\u592a\u77ed", Toast.LENGTH_LONG).show();
                new File(this.voiceFragment.filePath + this.voiceFragment.fileName).delete();
            } else {
                ChatActivity.playRawSound("voice", this.voiceFragment.getActivity());
                // A visibility of 0 shows the progress bar while the audio is sent.
                ChatActivity.progressBar.setVisibility(0);
                ChatActivity.viewPager.setCurrentItem(0);
                // playTime goes along as the recording's length.
                ChatActivity.sendAudio(ChatActivity.chatUserIM,this.voiceFragment.filePath + this.voiceFragment.fileName, this.voiceFragment.playTime, this.voiceFragment.getActivity());
            }
        }
        // Returning false lets the button's own touch handling run, which is what detects the long
        // press.
        return false;
    }
}
