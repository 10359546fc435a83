package com.welsanex.candylepu.meter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayDeque;

/**
 * Stand-in for the audio-jack glucose meter (a device), on Robolectric's audio: it hears what the app
 * plays (ShadowAudioTrack data listener, 8-bit PCM) and speaks into the microphone (ShadowAudioRecord
 * source, 16-bit PCM), both at 44100 Hz in real time. Line code: each bit held 16 samples high or low;
 * start bit high, eight data bits lowest first (1 high), stop bit low, then silence; inverted when
 * the phone's line is. After the 0x81 handshake it answers 0x03 (insert a strip), 0x05 (apply blood),
 * 0x07 (measuring), and after its test time the frame 01 H 02 L 03 C 04 (value H.L, C the XOR of the
 * five bytes before it) every 0.3 s until it hears 0x86.
 */
public class GlucoseMeter implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {

	private static final int RATE = 44100, BIT = 16, TEST_SECONDS = 11;
	private final int high, low;
	private final boolean inverted;
	private final ArrayDeque<Short> out = new ArrayDeque<Short>();
	private long clock, due;
	private int step, pos = -1, bits;
	private boolean idle;

	/** The value it measures (one decimal), and whether the phone's line inverts the signal. */
	public GlucoseMeter(double value, boolean inverted) {
		high = (int) value;
		low = (int) Math.round((value - high) * 10);
		this.inverted = inverted;
	}

	public void plugIn(Context context) {
		ShadowAudioTrack.addAudioDataListener(this);
		ShadowAudioRecord.setSource(this);
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
	}

	public void unplug(Context context) {
		ShadowAudioTrack.removeAudioDataListener(this);
		ShadowAudioRecord.clearSource();
		context.removeStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
	}

	@Override
	public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
		synchronized (this) {
			for (byte b : data) {
				hear(inverted ? 128 - (b & 0xff) : (b & 0xff) - 128);
			}
		}
		pause(data.length);
	}

	@Override
	public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
		synchronized (this) {
			for (int i = 0; i < size; i++, clock++) {
				if (out.isEmpty() && step > 0 && clock >= due) {
					next();
				}
				Short s = out.poll();
				buffer[offset + i] = s == null ? 0 : s;
			}
		}
		pause(size);
		return size;
	}

	private void next() {
		int check = 0x01 ^ high ^ 0x02 ^ low ^ 0x03;
		int[] bytes = step == 1 ? new int[]{0x03} : step == 2 ? new int[]{0x05} : step == 3 ? new int[]{0x07}
				: new int[]{0x01, high, 0x02, low, 0x03, check, 0x04};
		for (int b : bytes) {
			for (int n = 0; n < 20; n++) {
				int level = n == 0 || n < 9 && (b >> (n - 1) & 1) == 1 ? 20000 : n == 9 ? -20000 : 0;
				for (int i = 0; i < BIT; i++) {
					out.add((short) (inverted ? -level : level));
				}
			}
		}
		due = clock + (step == 3 ? TEST_SECONDS * RATE : step < 3 ? RATE : RATE * 3 / 10);
		step = Math.min(step + 1, 4);
	}

	/** Decodes what the app plays, one sample at a time. */
	private void hear(int level) {
		if (pos < 0) {
			idle |= Math.abs(level) < 50;
			if (idle && level > 50) {
				pos = 0;
				bits = 0;
			}
			return;
		}
		if (++pos % BIT != BIT / 2) {
			return;
		}
		int n = pos / BIT;
		if (n > 0 && n < 9 && level > 0) {
			bits |= 1 << (n - 1);
		} else if (n == 9) {
			pos = -1;
			idle = false;
			if (bits == 0x81 && step == 0) {
				step = 1;
				due = clock;
			} else if (bits == 0x86) {
				step = 0;
				out.clear();
			}
		}
	}

	private static void pause(int samples) {
		try {
			Thread.sleep(samples * 1000L / RATE);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
