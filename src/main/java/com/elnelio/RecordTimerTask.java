/*
 * Runs on each recording timer tick: it posts the elapsed count to the fragment's timer handler,
 * then advances the count, or at 60 vibrates for a second and stops the recording.
 */
package com.elnelio;

import android.os.Vibrator;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {
    final ChatActivity.VoiceFragment.RecordHandler recordHandler;

    RecordTimerTask(ChatActivity.VoiceFragment.RecordHandler recordHandler) {
        this.recordHandler = recordHandler;
    }

    @Override
    public void run() {
        // The count is sent before this tick's increment, so the last value the handler receives
        // is 60.
        this.recordHandler.theVoiceFragment.timerHandler.obtainMessage(this.recordHandler.theVoiceFragment.playTime).sendToTarget();
        // Recording is limited to 60 seconds
        if (this.recordHandler.theVoiceFragment.playTime < 60) {
            ChatActivity.VoiceFragment voiceFragment = this.recordHandler.theVoiceFragment;
            voiceFragment.playTime++;
            return;
        }
        ((Vibrator) this.recordHandler.theVoiceFragment.getActivity().getSystemService("vibrator")).vibrate(1000);
        this.recordHandler.theVoiceFragment.stopRecord();
    }
}
