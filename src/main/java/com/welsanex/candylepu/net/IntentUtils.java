/*
 * Opens the given activity class from a context with an explicit intent that has no extras.
 */
package com.welsanex.candylepu.net;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

	public static void IntentAction(Context context, Class<?> target) {
		context.startActivity(new Intent(context, target));
	}
}
