/*
 * Shows a toast with the given text and duration in one call.
 */
package com.welsanex.candylepu.net;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
