/*
 * Robolectric tests for the measuring screen, MainBloodActivity, driven by a GlucoseMeter test
 * double that is plugged into and unplugged from the application. The tests follow the prompts
 * shown in the blood_test view through a measurement and check the stored and uploaded reading and
 * its meal code. They also cover decoding frames handed straight to mHandler, volume keys,
 * unplugging mid-test, and AudioPlay ending prompts whose media is missing or fails. Each test
 * that builds the screen destroys it and unplugs the meter in a finally block, so later tests
 * start with no meter.
 */
package com.welsanex.candylepu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import backend.Backend;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.meter.GlucoseMeter;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.utils.AudioPlay;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BloodTestTest {

	private static final String UID = "13800000001";
	private Application app;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DBHelper.copyDB(app);
		new BloodTestDB(app).delete();
	}

	private void login() {
		app.getSharedPreferences("config", 0).edit().putBoolean("loginSuccess", true).putString("u_id", UID)
				.putString("username", "王").commit();
	}

	/**
	 * Runs the main looper, noting each new text of the result view (also those set and replaced
	 * within one run of the looper), up to the first that shows the prefix.
	 */
	private static List<String> follow(TextView view, String prefix, int seconds) throws InterruptedException {
		// Filled both by the watcher and by the polling loop.
		final List<String> texts = new ArrayList<String>();
		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			// The watcher catches texts that are set and then replaced within a single idle of the
			// looper, which polling alone would miss.
			public void afterTextChanged(Editable s) {
				note(texts, s.toString());
			}
		};
		view.addTextChangedListener(watcher);
		// Each round takes about 20 ms, so seconds times 50 rounds gives the time limit.
		for (int i = 0; i < seconds * 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Also records the current text, which catches the first text when it never changes.
			note(texts, view.getText().toString());
			// The match can sit anywhere in the list; texts after the first match are dropped from
			// the result.
			for (int j = 0; j < texts.size(); j++) {
				if (texts.get(j).startsWith(prefix)) {
					view.removeTextChangedListener(watcher);
					return texts.subList(0, j + 1);
				}
			}
			Thread.sleep(20);
		}
		// On timeout every text seen is returned.
		view.removeTextChangedListener(watcher);
		return texts;
	}

	/**
	 * Drops only consecutive repeats, so A, A, B, A is kept as A, B, A.
	 */
	private static void note(List<String> texts, String text) {
		if (texts.isEmpty() || !text.equals(texts.get(texts.size() - 1))) {
			texts.add(text);
		}
	}

	@Test
	public void measureFollowsTheMeterStoresTheReadingAndUploadsIt() throws Exception {
		login();
		// The false flag matches every model except MI 3W, as in the line-mode test.
		GlucoseMeter meter = new GlucoseMeter(5.6, false);
		meter.plugIn(app);
		ActivityController<MainBloodActivity> controller = Robolectric.buildActivity(MainBloodActivity.class).setup();
		try {
			shadowOf(Looper.getMainLooper()).idle();
			MainBloodActivity activity = controller.get();
			activity.findViewById(R.id.blood_meal_after).performClick();
			TextView result = (TextView) activity.findViewById(R.id.blood_test);
			List<String> texts = follow(result, "测试结果为", 30);
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			String seen = texts.toString();
			// The countdown runs from 9 down to 1; the wildcard covers the steps in between.
			assertTrue(seen, seen.matches("\\[请插入设备, 请插入试纸条, 请采血, 倒计时： 9, .*, 倒计时： 1, 请稍等, 测试结果为5.6]"));
			BloodTestDB db = new BloodTestDB(app);
			// Waits up to about 5 s for the upload to be reflected in the list read with 1.
			for (int i = 0; i < 250 && db.getBloodList(1, UID).isEmpty(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			List<BloodTest> synced = db.getBloodList(1, UID);
			assertEquals(1, synced.size());
			assertEquals("5.6", synced.get(0).bloodValue);
			// After a meal, the hour picks the code: before 10 gives 1, before 16 gives 3,
			// otherwise 5; for example, hour 14 gives 3.
			assertEquals(hour < 10 ? 1 : hour < 16 ? 3 : 5, synced.get(0).meal);
			assertEquals(0x86, MainBloodActivity.sendCode);
		} finally {
			controller.pause().stop().destroy();
			meter.unplug(app);
		}
	}

	@Test
	public void unpluggingDuringTheCountdownEndsIt() throws Exception {
		GlucoseMeter meter = new GlucoseMeter(5.6, false);
		meter.plugIn(app);
		ActivityController<MainBloodActivity> controller = Robolectric.buildActivity(MainBloodActivity.class).setup();
		try {
			controller.get().findViewById(R.id.blood_meal_before).performClick();
			TextView result = (TextView) controller.get().findViewById(R.id.blood_test);
			// Unplugs once the countdown has reached 8.
			follow(result, "倒计时： 8", 30);
			meter.unplug(app);
			// The prefix never matches, so follow runs the full 3 s and collects every text shown
			// after the unplug.
			List<String> texts = follow(result, "never", 3);
			assertEquals("[选择时间段]", texts.toString());
		} finally {
			controller.pause().stop().destroy();
			meter.unplug(app);
		}
	}

	@Test
	public void bothLineModesAreSpokenAndDecoded() throws Exception {
		for (String model : new String[] {"Nexus 5", "MI 3W"}) {
			ShadowBuild.setModel(model);
			// The meter is built with true only for MI 3W, so each model gets the line mode it
			// expects.
			GlucoseMeter meter = new GlucoseMeter(5.6, model.equals("MI 3W"));
			meter.plugIn(app);
			ActivityController<MainBloodActivity> controller = Robolectric.buildActivity(MainBloodActivity.class).setup();
			try {
				controller.get().findViewById(R.id.blood_meal_sleep).performClick();
				TextView result = (TextView) controller.get().findViewById(R.id.blood_test);
				List<String> texts = follow(result, "请插入试纸条", 10);
				assertEquals(model, "请插入试纸条", texts.get(texts.size() - 1));
			} finally {
				controller.pause().stop().destroy();
				meter.unplug(app);
			}
		}
	}

	/**
	 * Tokens are two-digit hex with a leading space, and markers 1 to 4 surround the values;
	 * frame(7, 2, 6) gives " 01", " 07", " 02", " 02", " 03", " 06", " 04".
	 */
	private static Message frame(int high, int low, int check) {
		Message msg = Message.obtain(null, MainBloodActivity.AUDIO_GET_DATA_01);
		ArrayList<String> tokens = new ArrayList<String>();
		for (int b : new int[] {1, high, 2, low, 3, check, 4}) {
			tokens.add(String.format(" %02x", b));
		}
		msg.getData().putStringArrayList("IC_num", tokens);
		return msg;
	}

	@Test
	public void frameWithWrongCheckIsIgnoredAndStoredMealFollowsPeriodAndHour() {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// period button, hour of day, meal code
		int[][] cases = {{R.id.blood_meal_before, 8, 0}, {R.id.blood_meal_after, 9, 1}, {R.id.blood_meal_before, 10, 2},
				{R.id.blood_meal_after, 15, 3}, {R.id.blood_meal_before, 16, 4}, {R.id.blood_meal_after, 23, 5},
				{R.id.blood_meal_sleep, 12, 6}};
		try {
			for (int[] c : cases) {
				// The offset makes the local hour equal c[1], kept within -12 to +11 h; for UTC
				// hour 20 and c[1] 8 it is (8-20+36)%24-12 = -12, and 20-12 = 8.
				TimeZone.setDefault(new SimpleTimeZone(((c[1] - utcHour + 36) % 24 - 12) * 3600000, "test"));
				new BloodTestDB(app).delete();
				ActivityController<MainBloodActivity> controller = Robolectric.buildActivity(MainBloodActivity.class).setup();
				MainBloodActivity activity = controller.get();
				activity.findViewById(c[0]).performClick();
				TextView result = (TextView) activity.findViewById(R.id.blood_test);
				// The XOR of 1, 7, 2, 2 and 3 is 5, so a check of 6 fails and the frame is
				// ignored.
				activity.mHandler.handleMessage(frame(7, 2, 6));
				assertEquals("请插入设备", result.getText().toString());
				activity.mHandler.handleMessage(frame(7, 2, 1 ^ 7 ^ 2 ^ 2 ^ 3));
				// The high and low values are read as the digits before and after the point,
				// giving 7.2.
				assertEquals("测试结果为7.2", result.getText().toString());
				List<BloodTest> stored = new BloodTestDB(app).getBloodList(0, "123456789");
				assertEquals(1, stored.size());
				// Before a meal, hours 8, 10 and 16 give codes 0, 2 and 4; the sleep period gives
				// 6 regardless of hour.
				assertEquals("hour " + c[1], c[2], stored.get(0).meal);
				// The check here is 1^5^2^6^3 = 3, so the frame is accepted and replaces the
				// display.
				activity.mHandler.handleMessage(frame(5, 6, 1 ^ 5 ^ 2 ^ 6 ^ 3));
				assertEquals("测试结果为5.6", result.getText().toString());
				controller.pause().stop().destroy();
			}
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void volumeKeysStepAndAnUnplugBeforeTheTestKeepsTheVolumeAndEndsTheWait() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starts at 4, so one press of volume up should give 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		GlucoseMeter meter = new GlucoseMeter(5.6, false);
		ActivityController<MainBloodActivity> controller = Robolectric.buildActivity(MainBloodActivity.class).setup();
		try {
			controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
			assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			controller.get().findViewById(R.id.blood_meal_before).performClick();
			// Unplugs after the period is chosen but before any test starts; the volume must stay
			// 5.
			meter.unplug(app);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			// Plugged in again, no test starts until a period is chosen again.
			meter.plugIn(app);
			TextView result = (TextView) controller.get().findViewById(R.id.blood_test);
			// After replugging, the view should still show only the period prompt for 4 s.
			assertEquals("[选择时间段]", follow(result, "请插入试纸条", 4).toString());
		} finally {
			controller.pause().stop().destroy();
			meter.unplug(app);
		}
	}

	@Test
	public void promptOfAMissingOrFailingUriEndsQuietly() {
		Uri missing = Uri.parse("file:///missing.ogg"), tone = Uri.parse("file:///tone.ogg");
		// Only the tone gets media info, 1000 ms long; the missing URI has none, so its
		// preparation fails.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioPlay play = AudioPlay.getInstance(app);
		play.startVoicePrompt(3, missing);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		play.startVoicePrompt(3, tone);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MediaPlayer player = ReflectionHelpers.getField(play, "mpVoicePrompt");
		// Fires an error on the playing prompt; the player field must be cleared to null.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(null, ReflectionHelpers.getField(play, "mpVoicePrompt"));
	}
}
