/*
 * Sends MainBloodActivity.sendCode as one byte through AudioTrackTx on a background thread, with a
 * static flag marking the handshake active; stop interrupts and joins that thread, then clears it
 * so start can launch another.
 */
package com.welsanex.candylepu.audio;

import com.welsanex.candylepu.ui.MainBloodActivity;

public class HandShake {

	public boolean hsexit = false;
	public static boolean hsFlag = false;	//握手标志
	HandShakeThread hsThread = null;
	AudioTrackTx trackTx = new AudioTrackTx();
	
	public class HandShakeThread extends Thread{
		@Override
		public void run() {
			trackTx.msg_byte((byte) MainBloodActivity.sendCode);
		}
	};
	
	public void start() {
		hsexit = false;
		// A second start while a thread is held sends nothing new, until stop clears it.
		if(hsThread == null){
			hsFlag = true;
			hsThread = new HandShakeThread();
			hsThread.start();
		}
	}

	public void stop() {
		hsexit = true;
		hsFlag = false;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if(null != hsThread){
			hsThread.interrupt();
			try {
				hsThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		hsThread = null;
	}

}
