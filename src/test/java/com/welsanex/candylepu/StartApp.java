package com.welsanex.candylepu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the program (not a test; the default test run leaves it out): the backend stand-in on
 * loopback, then the app in its host, Robolectric, from its launcher activity, following each
 * screen it opens until one opens nothing more. Prints each screen's name and saves its
 * screenshot to target/screens/NN-Name.png. Sets up only the host, nothing of the app's.
 * -Dstart.runs=2 starts the app a second time from the launcher (later runs skip the guide).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final long QUIET_MS = 4000;
	private final Context context = RuntimeEnvironment.getApplication();
	private final File dir = new File("target/screens");
	private int screens;

	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in at " + Backend.start());
		HostSetup.allowLocalActivityManager();
		dir.mkdirs();
		for (int run = 0; run < Integer.getInteger("start.runs", 1); run++) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			while (intent != null) {
				ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
				if (info == null) {
					System.out.println("Leaves the app: " + intent);
					break;
				}
				Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
				intent = follow(activity);
				shoot(activity);
			}
		}
	}

	/** Runs the screen (main looper and worker threads) until it starts another one or stays quiet. */
	private static Intent follow(Activity activity) throws InterruptedException {
		for (long end = System.currentTimeMillis() + QUIET_MS; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void shoot(Activity activity) throws Exception {
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + name + " -> " + file);
	}
}
