/*
 * Drives the app's launch and home screens in Robolectric against the local backend that
 * Backend.start() runs for the class. It checks first-run preparation, a second launch, the update
 * offer with its three outcomes, the home tiles with the upload they trigger once logged in, and
 * the double-back exit. Replies arrive from worker threads, so await idles the main looper and
 * polls until a started activity, a toast or an alert dialog appears. Backend.offer decides
 * whether the splash is offered a newer version, and the @After hook resets it so an offer never
 * reaches the next test.
 */
package com.welsanex.candylepu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.db.dao.RecordAppPersonTestDB;
import com.welsanex.candylepu.db.dao.RecordPhonePersonTestDB;
import com.welsanex.candylepu.db.dao.RemindTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.model.CenterAppFriend;
import com.welsanex.candylepu.model.CenterPhoneFriend;
import com.welsanex.candylepu.ui.MainBloodActivity;
import com.welsanex.candylepu.ui.MainCenterActivity;
import com.welsanex.candylepu.ui.MainDataActivity;
import com.welsanex.candylepu.ui.MainNewsActivity;
import com.welsanex.candylepu.ui.MainRemindActivity;
import com.welsanex.candylepu.ui.MainShopActivity;
import com.welsanex.candylepu.ui.SplashActivity;
import com.welsanex.candylepu.ui.UserGuideActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The "config" preferences file; the tests read the "mode", "loginSuccess" and "u_id" keys
	 * from it.
	 */
	private final SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

	@BeforeClass
	public static void backend() {
		// Runs once before any test in the class, so every splash and upload below has a server to
		// talk to.
		Backend.start();
	}

	@After
	public void seededOffer() {
		// Clears any version offered by offered(), so the next test's splash runs with no update
		// dialog.
		Backend.offer(null);
	}

	/** Idles the main looper until the activity starts another one or the condition holds. */
	private static Intent await(Activity activity, String toast) throws InterruptedException {
		// At most 500 rounds of 20 ms sleeps plus idling, about ten seconds, before the wait gives
		// up with an AssertionError.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// With a toast text the loop stops once that toast has shown; with null it stops on
			// any alert dialog. Either way it returns null because no activity was started.
			// Passing "-", a text no screen shows, skips the dialog check, so the loop then waits
			// only for the next activity.
			if (toast != null ? ShadowToast.showedToast(toast) : ShadowAlertDialog.getLatestAlertDialog() != null) {
				return null;
			}
			// getNextStartedActivity removes the intent from the shadow's record, so a later call
			// does not see it again.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("nothing happened");
	}

	private int shortcuts() {
		int n = 0;
		// Counts every broadcast the application has sent whose action is the launcher's
		// install-shortcut action; 1 means the shortcut was requested exactly once.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private static void assertOpens(Class<?> cls, Intent intent) {
		assertNotNull(intent);
		// Checks the explicit component, so an implicit intent would fail here with a
		// NullPointerException rather than an assertion.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstRunPreparesTheAppAndOpensTheGuide() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("普博士  1.0", ((TextView) splash.findViewById(R.id.tv_splash_version)).getText().toString());
		// The splash creates the database file on first run, before any other screen opens.
		assertTrue(context.getDatabasePath(DBHelper.DATABASE_NAME).exists());
		// First run seeds seven reminders for the default user id "123456789"; the seventh, index
		// 6, is at 21:00.
		assertEquals(7, new RemindTestDB(context).getRemindList("123456789").size());
		assertEquals("21:00", new RemindTestDB(context).getRemindList("123456789").get(6).time);
		// The device model is stored under "mode" in the preferences.
		assertEquals(Build.MODEL, sp.getString("mode", null));
		assertEquals(1, shortcuts());
		// With no update offered, await returns the started activity, which on first run is the
		// guide.
		assertOpens(UserGuideActivity.class, await(splash, null));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void secondRunGoesStraightHome() throws Exception {
		// The first launch is run to completion so the second splash no longer counts as a first
		// run.
		await(Robolectric.buildActivity(SplashActivity.class).setup().get(), null);
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertOpens(HomePageActivity.class, await(again, null));
		// Still seven reminders and still one shortcut broadcast over both launches, so neither is
		// repeated on later runs.
		assertEquals(7, new RemindTestDB(context).getRemindList("123456789").size());
		assertEquals(1, shortcuts());
	}

	private SplashActivity offered() throws Exception {
		// Makes the backend offer version 2.0, newer than the installed 1.0.
		Backend.offer("2.0");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// await returns null here because the update dialog appeared instead of a started
		// activity.
		assertEquals(null, await(splash, null));
		assertEquals("有新版本2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		return splash;
	}

	@Test
	public void updateOfferDeclinedGoesOn() throws Exception {
		SplashActivity splash = offered();
		// Declining lets the splash go on to its next screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// "-" keeps the dialog that is still recorded from ending the wait, so the call returns
		// the guide's intent.
		assertOpens(UserGuideActivity.class, await(splash, "-"));
	}

	@Test
	public void updateWithoutStorageSaysSoAndGoesOn() throws Exception {
		// Unmounted external storage makes the splash refuse the download after the update is
		// accepted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SplashActivity splash = offered();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertOpens(UserGuideActivity.class, await(splash, "-"));
		// The latest toast is the storage message, shown before the guide opens.
		assertEquals("手机SD卡不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateDownloadsThenRefusesAFileThatIsNotThisApp() throws Exception {
		// With storage mounted the download runs to the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity splash = offered();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends on the failure toast, which consumes no intent, so the guide's intent is
		// still queued for the check below.
		await(splash, "下载失败");
		TextView process = (TextView) splash.findViewById(R.id.tv_splash_process);
		assertEquals(View.VISIBLE, process.getVisibility());
		// The progress view stays visible at 100%, so the whole file was fetched before it was
		// refused.
		assertEquals("下载进度：100%", process.getText().toString());
		assertOpens(UserGuideActivity.class, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void tilesOpenTheirScreensAndDataUploadsWhenLoggedIn() throws Exception {
		// Copies the database shipped with the app, which HomePageActivity and BloodTestDB read.
		DBHelper.copyDB(context);
		BloodTest b = new BloodTest();
		b.uid = "13800000001";
		b.date = "2015-03-04";
		b.dateMonth = "2015-03";
		b.day = 4;
		b.time = "08:00:00";
		b.meal = 1;
		b.bloodValue = "6.5";
		// The reading's sync flag is left at its default; getBloodList(0, ...) below lists it as
		// unsynced.
		new BloodTestDB(context).insertBloodData(b);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// tiles and screens are parallel arrays: clicking tiles[i] must open screens[i].
		int[] tiles = { R.id.main_blood, R.id.main_data, R.id.main_shop, R.id.main_remind, R.id.main_news, R.id.main_center };
		Class<?>[] screens = { MainBloodActivity.class, MainDataActivity.class, MainShopActivity.class,
				MainRemindActivity.class, MainNewsActivity.class, MainCenterActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			// Each click starts exactly one activity, which is consumed here so the next tile's
			// intent comes first.
			assertOpens(screens[i], shadowOf(home).getNextStartedActivity());
		}
		// While logged out none of the clicks uploaded anything, so the reading is still unsynced.
		assertEquals(1, new BloodTestDB(context).getBloodList(0, "13800000001").size());

		// Writes the same keys a real login stores; commit makes them visible before the next
		// click.
		sp.edit().putBoolean("loginSuccess", true).putString("u_id", "13800000001").commit();
		home.findViewById(R.id.main_data).performClick();
		assertOpens(MainDataActivity.class, shadowOf(home).getNextStartedActivity());
		// The upload runs on a worker thread; the status toast marks the point where the reading
		// has been flagged synced.
		await(home, "修改状态成功");
		assertEquals(1, new BloodTestDB(context).getBloodList(1, "13800000001").size());
	}

	@Test
	public void backTwiceWithinTwoSecondsClearsTheChosenFriendsAndLeaves() throws Exception {
		DBHelper.copyDB(context);
		CenterAppFriend app = new CenterAppFriend();
		app.setAppFid("f1");
		app.setAppFname("李梅");
		app.setAppFnum("13800000002");
		new RecordAppPersonTestDB(context).insertRecordAppPerson(app);
		CenterPhoneFriend phone = new CenterPhoneFriend();
		phone.setPhoneFname("王芳");
		phone.setPhoneFnum("13800000003");
		new RecordPhonePersonTestDB(context).insertRecordPhonePerson(phone);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first back press is not consumed and only shows the exit hint toast.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Advancing the looper's clock by 2001 ms puts the next press outside the two-second
		// window, so it counts as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Two hint toasts, the friend record still present and no activity started show that the
		// second press did not exit.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(1, new RecordAppPersonTestDB(context).getRecordAppPersons().size());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		SecurityManager before = System.getSecurityManager();
		// checkExit throws so that System.exit from the app surfaces here as an exception instead
		// of ending the test JVM; checkPermission is overridden to allow every other check.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This third press comes within two seconds of the second because the clock was not
			// advanced, so the app goes on to exit.
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the app did not exit");
		} catch (SecurityException expected) {
			// The message carries the status the app passed to System.exit, here 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restores the previous manager even if the assertion above failed, so later tests can
			// exit normally.
			System.setSecurityManager(before);
		}
		// Both tables of chosen friends were emptied before the exit call.
		assertEquals(0, new RecordAppPersonTestDB(context).getRecordAppPersons().size());
		assertEquals(0, new RecordPhonePersonTestDB(context).getRecordPhonePersons().size());
		// Before exiting, the app starts the launcher's home screen with ACTION_MAIN and
		// CATEGORY_HOME.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
	}
}
