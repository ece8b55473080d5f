/*
 * Records from Robolectric's faked microphone into an MP3 file and checks the messages posted to a
 * main-looper handler, that the file is an unbroken chain of frames covering the samples read, and
 * that an unwritable path reaches the error callback. Messages land in codes only when a test
 * idles the main looper.
 */
package com.elnelio.widget.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecMicToMp3Test {
	final List<Integer> codes = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			codes.add(msg.what);
		}
	};

	@Test
	public void aRecordingBecomesAnMp3OfItsLength() throws Exception {
		// A microphone that delivers 8000 Hz 16-bit samples in real time.
		final int[] samples = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
				try {
					// Sleeps as long as the bytes last in real time, at 2 bytes a sample and 8000
					// Hz: 1600 bytes take 100 ms and add 800 samples.
					Thread.sleep(size * 1000L / 16000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				samples[0] += size / 2;
				return size;
			}
		});
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice");
		RecMicToMp3 recMicToMp3 = new RecMicToMp3(file.getPath(), 8000);
		recMicToMp3.setHandle(handler);
		recMicToMp3.start();
		while (codes.isEmpty()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the first message, 500 ms more of recording; the check below asks for only 0.3 s,
		// 2400 samples, leaving slack for timing.
		Thread.sleep(500);
		recMicToMp3.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(0, 1), codes);
		assertTrue(samples[0] >= 8000 * 3 / 10);

		// Walk the frame headers to the end: MPEG 2.5 layer III, 8000 Hz, 32 kbps, 576 samples
		// and 288 bytes (+1 padding) a frame.
		byte[] mp3 = Files.readAllBytes(file.toPath());
		int frames = 0;
		for (int at = 0; at < mp3.length; frames++) {
			assertEquals(0xFF, mp3[at] & 0xFF);
			assertEquals(0xE2, mp3[at + 1] & 0xFE);
			assertEquals(0x48, mp3[at + 2] & 0xFC);
			// A frame is 288 bytes, one more when the padding bit (bit 1 of the third byte) is
			// set; a cut-off last frame would read past the array and throw.
			at += 288 + ((mp3[at + 2] >> 1) & 1);
		}
		// All that was recorded, plus under 0.3 s of the encoder's delay and flush.
		assertTrue(frames * 576 >= samples[0]);
		assertTrue(frames * 576 <= samples[0] + 4 * 576);
	}

	@Test
	public void aFileThatCannotBeWrittenIsReportedAsAnError() {
		final List<String> errors = new ArrayList<String>();
		RecMicToMp3 recMicToMp3 = new RecMicToMp3("/no/such/dir/", "voice", new RecMicToMp3.ErrorCallBack() {
			@Override
			public void onErrorCallBack(String result) {
				errors.add(result);
			}
		});
		recMicToMp3.setHandle(handler);
		recMicToMp3.start();
		recMicToMp3.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errors.size());
		// Only the file-creation error is posted; no other code reaches the handler.
		assertEquals(Arrays.asList(RecMicToMp3.MSG_ERROR_CREATE_FILE), codes);
	}
}
