package com.welsanex.candylepu.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsanex.candylepu.ui.MainBloodActivity;

/** Tells the blood test screen when the meter is plugged into (state 1) or pulled from (state 0) the jack. */
public class AudioLinkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MainBloodActivity activity = MainBloodActivity.getInstance();
		int state = intent.getIntExtra("state", -1);
		if (activity != null && (state == 0 || state == 1)) {
			activity.mHandler.sendEmptyMessage(state == 1 ? MainBloodActivity.AUDIO_LINK_SUCCESS
					: MainBloodActivity.AUDIO_LINK_FAIL);
		}
	}
}
