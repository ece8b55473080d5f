package com.elnelio.widget.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono PCM and encodes it to an MP3 file while recording
 * (jump3r, a Java port of LAME: 32 kbps CBR mono). The Handler given with setHandle gets what 0
 * once recording runs, 1 once the file is complete, and 2 to 8 for an error, after which the file
 * is of no use; an error also goes to the ErrorCallBack. jump3r's LameEncoder takes its PCM format
 * as a javax.sound.sampled.AudioFormat, which the JVM host has and Android's runtime has not.
 */
public class RecMicToMp3 {

	public interface ErrorCallBack {
		void onErrorCallBack(String result);
	}

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	public static final int MSG_ERROR_CREATE_FILE = 3;
	public static final int MSG_ERROR_REC_START = 4;
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	public static final int MSG_ERROR_WRITE_FILE = 7;
	public static final int MSG_ERROR_CLOSE_FILE = 8;

	private String filePath = null;
	private int sampleRate = 8000;
	private ErrorCallBack errorCallBack = null;
	private Handler handler = null;
	private volatile boolean isRecording = false;
	private Thread thread = null;

	/** Records to dir + fileName at 8000 Hz, the voice message's rate. */
	public RecMicToMp3(String dir, String fileName, ErrorCallBack errorCallBack) {
		this(dir + fileName, 8000);
		this.errorCallBack = errorCallBack;
	}

	public RecMicToMp3(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		if (isRecording) {
			return;
		}
		isRecording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
		thread.start();
	}

	/** Ends the recording; the file is complete when this returns. */
	public void stop() {
		isRecording = false;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize < 0) {
			fail(MSG_ERROR_GET_MIN_BUFFERSIZE, "no buffer size for " + sampleRate + " Hz");
			return;
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			fail(MSG_ERROR_CREATE_FILE, e.toString());
			return;
		}
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		// A tenth of a second a read, so stop() waits no longer than that.
		byte[] pcm = new byte[Math.min(sampleRate / 5, encoder.getPCMBufferSize())];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		int result = MSG_REC_STOPPED;
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			result = MSG_ERROR_REC_START;
		}
		if (result == MSG_REC_STOPPED && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			result = MSG_ERROR_REC_START;
		}
		if (result == MSG_REC_STOPPED) {
			send(MSG_REC_STARTED);
			try {
				while (isRecording) {
					int read = audioRecord.read(pcm, 0, pcm.length);
					if (read < 0) {
						result = MSG_ERROR_AUDIO_RECORD;
						break;
					}
					int encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
					if (encoded < 0) {
						result = MSG_ERROR_AUDIO_ENCODE;
						break;
					}
					out.write(mp3, 0, encoded);
				}
				if (result == MSG_REC_STOPPED) {
					int encoded = encoder.encodeFinish(mp3);
					if (encoded < 0) {
						result = MSG_ERROR_AUDIO_ENCODE;
					} else {
						out.write(mp3, 0, encoded);
					}
				}
			} catch (IOException e) {
				result = MSG_ERROR_WRITE_FILE;
			}
			audioRecord.stop();
		}
		audioRecord.release();
		encoder.close();
		try {
			out.close();
		} catch (IOException e) {
			if (result == MSG_REC_STOPPED) {
				result = MSG_ERROR_CLOSE_FILE;
			}
		}
		isRecording = false;
		if (result == MSG_REC_STOPPED) {
			send(MSG_REC_STOPPED);
		} else {
			fail(result, "recording to " + filePath + " failed (" + result + ")");
		}
	}

	private void send(int what) {
		if (handler != null) {
			handler.obtainMessage(what).sendToTarget();
		}
	}

	private void fail(int what, String result) {
		isRecording = false;
		send(what);
		if (errorCallBack != null) {
			errorCallBack.onErrorCallBack(result);
		}
	}
}
