package com.welsanex.candylepu.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.welsanex.candylepu.net.ContextStringUtil;
import com.welsanex.candylepu.ui.MainBloodActivity;

import java.util.Arrays;

/**
 * Plays bytes to the meter on the audio jack (STREAM_MUSIC, 44100 Hz, mono).
 * Line code: each bit is held BIT_SAMPLES samples at a high (+) or low (-) level; a byte is a start bit
 * (high), eight data bits lowest first (1 high, 0 low) and a stop bit (low), followed by GAP_BITS bit
 * times of silence. In the second mode (the models of ContextStringUtil's second lists) the signal is
 * inverted. AudioRecordRx decodes the same code.
 */
public class AudioTrackTx {

	public static final int SAMPLE_RATE = 44100;
	public static final int BIT_SAMPLES = 16;
	public static final int GAP_BITS = 10;

	private final boolean inverted = ContextStringUtil.isHave(ContextStringUtil.EncodeModeStringTwo, Build.MODEL);

	/** Plays the byte, then the current MainBloodActivity.sendCode again and again while the test runs. */
	public void msg_byte(byte b) {
		int size = (10 + GAP_BITS) * BIT_SAMPLES;
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_8BIT, Math.max(size, AudioTrack.getMinBufferSize(SAMPLE_RATE,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT)), AudioTrack.MODE_STREAM);
		track.play();
		for (int code = b & 0xff; HandShake.hsFlag && MainBloodActivity.send
				&& !Thread.currentThread().isInterrupted(); code = MainBloodActivity.sendCode & 0xff) {
			byte[] wave = new byte[size];
			Arrays.fill(wave, (byte) 128);
			for (int n = 0; n < 10; n++) {
				boolean high = n == 0 || (n < 9 && (code >> (n - 1) & 1) == 1);
				Arrays.fill(wave, n * BIT_SAMPLES, (n + 1) * BIT_SAMPLES, (byte) (high != inverted ? 228 : 28));
			}
			track.write(wave, 0, size);
		}
		track.stop();
		track.release();
	}
}
