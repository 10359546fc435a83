/*
 * Runs one recording thread that reads 16-bit mono samples and passes each sample to decode, which
 * rebuilds bytes by looking at the middle of every bit. received sorts the bytes into status codes
 * or a seven-byte data frame, and send posts the result to the live MainBloodActivity. Only the
 * recording thread touches the decoding state. start does nothing while a thread exists, and stop
 * waits for the thread to end.
 */
package com.welsanex.candylepu.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Message;

import com.welsanex.candylepu.net.ContextStringUtil;
import com.welsanex.candylepu.ui.MainBloodActivity;

import java.util.ArrayList;

/**
 * Records the meter from the microphone and decodes the line code stated in AudioTrackTx (inverted
 * for the models of ContextStringUtil.DecodeModeStringTwo). Status bytes 0x03, 0x05 and 0x07 and the
 * data frame 01 H 02 L 03 C 04 go to MainBloodActivity's handler.
 */
public class AudioRecordRx {

	/**
	 * Samples within plus or minus 4096 count as silence.
	 */
	private static final int THRESHOLD = 4096;
	private final boolean inverted = ContextStringUtil.isHave(ContextStringUtil.DecodeModeStringTwo, Build.MODEL);
	private volatile boolean running;
	private Thread thread;
	/**
	 * -1 while waiting for a start bit; otherwise the number of samples since the start bit began.
	 */
	private int pos = -1;
	private boolean idle;
	private int bits;
	/**
	 * Null outside a data frame; inside one, it holds the hex text of the bytes received so far.
	 */
	private ArrayList<String> frame;

	public void start() {
		if (thread != null) {
			return;
		}
		running = true;
		thread = new Thread() {
			@Override
			public void run() {
				int size = AudioRecord.getMinBufferSize(AudioTrackTx.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioTrackTx.SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				short[] buffer = new short[1024];
				record.startRecording();
				while (running) {
					int n = record.read(buffer, 0, buffer.length);
					for (int i = 0; i < n; i++) {
						// Negating here lets decode assume the normal polarity on every model.
						decode(inverted ? -buffer[i] : buffer[i]);
					}
				}
				record.stop();
				record.release();
			}
		};
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	/** Takes one sample; the middle of each bit decides it. */
	private void decode(int level) {
		if (pos < 0) {
			if (Math.abs(level) < THRESHOLD) {
				idle = true;
			} else if (idle && level > 0) {
				pos = 0;
				bits = 0;
			}
			return;
		}
		// With BIT_SAMPLES 16, only pos 8, 24, 40 and so on up to 152 pass; these are the middles
		// of bits 0 to 9, and pos / 16 gives the bit number.
		if (++pos % AudioTrackTx.BIT_SAMPLES != AudioTrackTx.BIT_SAMPLES / 2) {
			return;
		}
		int n = pos / AudioTrackTx.BIT_SAMPLES;
		// The start bit must still be high, or the trigger is dropped as noise. At the stop bit
		// the byte is kept only if the level is low, and the search restarts either way.
		if (n == 0 && level < THRESHOLD || n == 9) {
			if (n == 9 && level < -THRESHOLD) {
				received(bits);
			}
			pos = -1;
			idle = false;
		} else if (n > 0 && level > THRESHOLD) {
			// Bit n holds data bit n - 1, lowest first; a level between the thresholds leaves a 0.
			bits |= 1 << (n - 1);
		}
	}

	private void received(int b) {
		// Outside a frame, 0x01 opens a frame and 0x03, 0x05 and 0x07 are single status codes; any
		// other byte is ignored. Inside a frame, these values are ordinary data.
		if (frame == null && b != 0x01) {
			int what = b == 0x03 ? MainBloodActivity.AUDIO_GET_DATA_03 : b == 0x05 ? MainBloodActivity.AUDIO_GET_DATA_05
					: b == 0x07 ? MainBloodActivity.AUDIO_GET_DATA_07 : -1;
			if (what != -1) {
				send(Message.obtain(null, what));
			}
			return;
		}
		if (frame == null) {
			frame = new ArrayList<String>();
		}
		// Each byte is stored as text with a leading space; 0x2a becomes " 2a".
		frame.add(String.format(" %02x", b));
		if (frame.size() == 7) {
			Message msg = Message.obtain(null, MainBloodActivity.AUDIO_GET_DATA_01);
			msg.getData().putStringArrayList("IC_num", frame);
			frame = null;
			send(msg);
		}
	}

	private void send(Message msg) {
		MainBloodActivity activity = MainBloodActivity.getInstance();
		// Messages are dropped while no MainBloodActivity instance exists.
		if (activity != null) {
			activity.mHandler.sendMessage(msg);
		}
	}
}
