package com.elnelio.widget.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono PCM and encodes it to an MP3 file while recording
 * (jump3r, a Java port of LAME: 32 kbps CBR mono). The Handler given with setHandle gets what 0
 * once recording runs, 1 once the file is complete, and 2 to 8 for an error, after which the file
 * is of no use; an error also goes to the ErrorCallBack. jump3r's encoder is set up here as its
 * LameEncoder does, because LameEncoder takes its PCM format as a javax.sound.sampled.AudioFormat,
 * which the JVM host has and Android's runtime has not.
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
		Lame lame = new Lame();
		LameGlobalFlags flags = initEncoder(lame);
		// A tenth of a second a read, so stop() waits no longer than that.
		byte[] pcm = new byte[sampleRate / 5];
		int[] samples = new int[pcm.length / 2];
		byte[] mp3 = new byte[pcm.length + 7200];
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
					// 16-bit little-endian samples, scaled to the 32-bit range the encoder takes.
					for (int i = 0; i < read / 2; i++) {
						samples[i] = (pcm[2 * i + 1] << 24) | ((pcm[2 * i] & 0xFF) << 16);
					}
					int encoded = lame.lame_encode_buffer_int(flags, samples, samples, read / 2, mp3, 0, mp3.length);
					if (encoded < 0) {
						result = MSG_ERROR_AUDIO_ENCODE;
						break;
					}
					out.write(mp3, 0, encoded);
				}
				if (result == MSG_REC_STOPPED) {
					int encoded = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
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
		lame.lame_close(flags);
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

	/** jump3r's modules joined as LameEncoder joins them; 32 kbps CBR mono at this sample rate. */
	private LameGlobalFlags initEncoder(Lame lame) {
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);
		LameGlobalFlags flags = lame.lame_init();
		flags.num_channels = 1;
		flags.in_samplerate = sampleRate;
		flags.out_samplerate = sampleRate;
		flags.mode = MPEGMode.MONO;
		flags.brate = 32;
		flags.quality = 5;
		id3.id3tag_init(flags);
		flags.write_id3tag_automatic = false;
		lame.lame_init_params(flags);
		return flags;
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
