/*
 * Walks the personal-centre screens against the local backend: registering, login with reading
 * sync, rows by login state, cloud backup, password change, profile, friends beside the phone's
 * contacts, avatar, settings and terms, feedback, the about screen's update check and the guide.
 * Each test starts from the shipped database copied in, with session state in the "config"
 * preferences; login() fakes a session by writing the keys the login screen stores. open consumes
 * a started intent and builds that activity from it, and toast idles the main looper until an
 * expected toast shows, because replies come from worker threads. click clears recorded toasts
 * first, so a toast from an earlier step cannot satisfy a later wait.
 */
package com.welsanex.candylepu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.db.dao.AppFriendTestDB;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.db.dao.UserInfoTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.model.CenterAppFriend;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.utils.DateUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Context context;
	private SharedPreferences sp;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Every test gets the shipped database before any screen or DAO reads it.
		DBHelper.copyDB(context);
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private void login(String user) {
		// The same three keys that the login test checks after a real login.
		sp.edit().putBoolean("loginSuccess", true).putString("u_id", user).putString("username", user).commit();
	}

	private static MainCenterActivity centre() {
		return Robolectric.buildActivity(MainCenterActivity.class).setup().get();
	}

	/** Opens the activity that the given one started last. */
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Removes the intent from the shadow's record; if nothing was started, getComponent throws
		// a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// Clearing the toast record makes toast() wait only for toasts caused by this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	/** Runs the main looper until the toast has shown; replies come from worker threads. */
	private static void toast(String text) throws InterruptedException {
		for (int i = 0; i < 500 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails with the expected text as its message when the toast never showed.
		assertTrue(text, ShadowToast.showedToast(text));
	}

	private static BloodTest reading(String uid) {
		BloodTest b = new BloodTest();
		b.uid = uid;
		// The first day of last month, so day is 1 and dateMonth is the date's first seven
		// characters.
		b.date = DateUtil.getCurrentMonth(-1);
		b.dateMonth = b.date.substring(0, 7);
		b.day = 1;
		b.time = "08:00:00";
		b.meal = 1;
		b.bloodValue = "6.5";
		return b;
	}

	private static BloodTest reading(String uid, String date) {
		BloodTest b = reading(uid);
		b.date = date;
		b.dateMonth = date.substring(0, 7);
		// Takes the day from the characters after the second dash, so a date ending in -30 gives
		// day 30.
		b.day = Integer.parseInt(date.substring(8));
		return b;
	}

	@Test
	public void registerChecksEachFieldSendsACodeAndGoesToLogin() throws Exception {
		MainCenterActivity centre = centre();
		click(centre, R.id.center_regist);
		RegistActivity a = open(centre, RegistActivity.class);
		// "139" followed by eight digits from 10000000 to 99999998, giving a fresh eleven-digit
		// number the backend has not registered yet.
		String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
		click(a, R.id.btn_register);
		// With every field empty, the age is the first field rejected.
		toast("请输入正确年龄段");
		type(a, R.id.regist_select_Age, "120");
		click(a, R.id.btn_register);
		toast("请输入正确年龄段");
		type(a, R.id.regist_select_Age, "50");
		// With a valid age, a seven-digit phone number is the next thing rejected.
		type(a, R.id.et_phoneNum, "1234567");
		click(a, R.id.btn_register);
		toast("请输入11位电话号码电话输入不正确");
		// Asking for a code also checks the phone number first.
		click(a, R.id.tv_sendPswCode);
		toast("请输入11位电话号码");
		type(a, R.id.et_phoneNum, phone);
		click(a, R.id.btn_register);
		toast("验证码不能为空");
		type(a, R.id.et_pswCodeNum, "abc");
		type(a, R.id.et_password, "abc");
		click(a, R.id.btn_register);
		toast("请输入6-16位字母数字下划线密码");
		// All fields are well formed now, so the backend rejects the code because none was sent.
		type(a, R.id.et_password, "abc123");
		click(a, R.id.btn_register);
		toast("验证码错误");

		click(a, R.id.tv_sendPswCode);
		toast("验证码已发送");
		// Backend.code returns the code the backend issued for this number.
		type(a, R.id.et_pswCodeNum, Backend.code(phone));
		click(a, R.id.btn_register);
		toast("注册成功");
		// A successful register closes the screen and opens login.
		assertTrue(a.isFinishing());
		open(a, LoginActivity.class);
		// Registering the same number again on the closed screen is refused by the backend as a
		// duplicate.
		click(a, R.id.btn_register);
		toast("用户已经存在");
	}

	@Test
	public void loginChecksFieldsRefusesAWrongPasswordAndStoresSessionAndReadings() throws Exception {
		// One reading is placed on the server for this user before logging in.
		assertEquals("1", NetUtils.doPostOfHttpClientJson(context, Arrays.asList(reading("13800000001")),
				ContextUtils.bloodTestUrl, "13800000001"));
		// A local unsynced reading from eight months back, which login must leave unsynced.
		new BloodTestDB(context).insertBloodData(reading("13800000001", DateUtil.getCurrentMonth(-8)));
		MainCenterActivity centre = centre();
		click(centre, R.id.center_land);
		LoginActivity a = open(centre, LoginActivity.class);
		// Ten digits fail the eleven-digit phone check before the password is looked at.
		type(a, R.id.et_login_username, "2380000000");
		click(a, R.id.login_login_button);
		toast("请输入11位电话号码");
		type(a, R.id.et_login_username, "13800000001");
		type(a, R.id.et_login_password, "abc");
		click(a, R.id.login_login_button);
		toast("请输入6-16位字母数字下划线密码");
		type(a, R.id.et_login_password, "wrong1");
		click(a, R.id.login_login_button);
		toast("用户名密码错误");

		type(a, R.id.et_login_password, "abc123");
		click(a, R.id.login_login_button);
		toast("登录成功");
		assertTrue(sp.getBoolean("loginSuccess", false));
		assertEquals("13800000001", sp.getString("u_id", ""));
		assertEquals("13800000001", sp.getString("username", ""));
		// After login the centre opens and downloads the user's readings.
		open(a, MainCenterActivity.class);
		toast("数据同步成功");
		// The server's reading is now stored locally as synced with its own value and date, while
		// the older local reading stays unsynced.
		ArrayList<BloodTest> synced = new BloodTestDB(context).getBloodList(1, "13800000001");
		assertEquals("6.5", synced.get(0).bloodValue);
		assertEquals(DateUtil.getCurrentMonth(-1), synced.get(0).date);
		assertEquals(1, new BloodTestDB(context).getBloodList(0, "13800000001").size());
	}

	@Test
	public void centreShowsRowsByLoginLogsOutExitsAndBacksUpReadings() throws Exception {
		MainCenterActivity out = centre();
		// Logged out, the centre shows the login row and hides the profile row.
		assertEquals(View.VISIBLE, out.findViewById(R.id.center_user_login).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.center_info_layout).getVisibility());
		click(out, R.id.center_yun_layout);
		// The exact class is checked, so the backup tap while logged out shows a plain
		// AlertDialog.
		assertEquals(AlertDialog.class, ShadowAlertDialog.getLatestAlertDialog().getClass());

		login("13800000001");
		new BloodTestDB(context).insertBloodData(reading("13800000001"));
		MainCenterActivity in = centre();
		assertEquals("13800000001", text(in, R.id.center_username));
		assertEquals(View.GONE, in.findViewById(R.id.center_user_login).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.center_password_layout).getVisibility());
		click(in, R.id.center_yun_layout);
		// A backup uploads first, then downloads; each step has its own toast.
		toast("上传成功");
		toast("数据同步成功");

		click(in, R.id.center_unlogin);
		// Confirming the logout dialog writes the preferences and opens login once the looper
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sp.getBoolean("loginSuccess", true));
		// Logging out returns u_id to the default id "123456789", the one the first-run reminders
		// use.
		assertEquals("123456789", sp.getString("u_id", ""));
		open(in, LoginActivity.class);

		// The exit button on the logged-out centre closes it.
		click(out, R.id.login_out_button);
		assertTrue(out.isFinishing());
	}

	@Test
	public void backupDownloadsOnlyAfterTheUploadSoTheReadingsStay() throws Exception {
		// Five fresh users, each with two readings on days 1 and 2 of last month, each backed up
		// in turn.
		for (int i = 0; i < 5; i++) {
			String user = "1380000011" + i;
			login(user);
			BloodTestDB db = new BloodTestDB(context);
			BloodTest second = reading(user);
			second.day = 2;
			db.insertBloodData(reading(user));
			db.insertBloodData(second);
			click(centre(), R.id.center_yun_layout);
			toast("上传成功");
			toast("数据同步成功");
			// The status-change toast also showed during the backup, alongside the upload and sync
			// toasts.
			assertTrue(ShadowToast.showedToast("修改状态成功"));
			// Exactly the two readings, both synced: the download did not add copies of them.
			assertEquals(2, db.getBloodList(1, user).size());
		}
	}

	@Test
	public void backupKeepsOlderReadingsThoseOfTheMonthsLastDayAndOtherUsersOnes() throws Exception {
		String user = "13800000120";
		login(user);
		BloodTestDB db = new BloodTestDB(context);
		// A reading eight months back and one on the last day of this month, both the user's own.
		db.insertBloodData(reading(user, DateUtil.getCurrentMonth(-8)));
		db.insertBloodData(reading(user, DateUtil.getCurrentMonthLastDay(0)));
		// Belongs to a different user, so the backup must not touch it.
		db.insertBloodData(reading("13800000121"));
		click(centre(), R.id.center_yun_layout);
		toast("上传成功");
		toast("数据同步成功");
		// Both of the user's readings end up synced; the other user's reading stays unsynced.
		assertEquals(2, db.getBloodList(1, user).size());
		assertEquals(1, db.getBloodList(0, "13800000121").size());
	}

	@Test
	public void passwordChangeRefusesMismatchAndWrongOldOneThenAsksForLogin() throws Exception {
		login("13800000002");
		MainCenterActivity centre = centre();
		click(centre, R.id.center_password_layout);
		CenterPasswordActivity a = open(centre, CenterPasswordActivity.class);
		type(a, R.id.center_psw_pswOld, "abc123");
		type(a, R.id.center_psw_pswOne, "new456");
		type(a, R.id.center_psw_pswTwo, "new457");
		click(a, R.id.topbar_right_text);
		// Mismatched new passwords are refused and the first new-password field is cleared.
		toast("俩次密码输入不一致请重新输入");
		assertEquals("", text(a, R.id.center_psw_pswOne));
		type(a, R.id.center_psw_pswOld, "abc999");
		type(a, R.id.center_psw_pswOne, "new456");
		type(a, R.id.center_psw_pswTwo, "new456");
		click(a, R.id.topbar_right_text);
		// Matching new passwords with a wrong old one are refused by the backend.
		toast("用户名密码错误");

		type(a, R.id.center_psw_pswOld, "abc123");
		click(a, R.id.topbar_right_text);
		toast("修改成功");
		// A changed password ends the session, resetting u_id to the default and opening login.
		assertEquals("123456789", sp.getString("u_id", ""));
		open(a, LoginActivity.class);
	}

	@Test
	public void profileIsCheckedSavedToServerAndLocallyLoadedAgainAndSavedAgain() throws Exception {
		login("13800000001");
		MainCenterActivity centre = centre();
		click(centre, R.id.center_info_layout);
		CenteUserInfoActivity a = open(centre, CenteUserInfoActivity.class);
		// A first open finds no saved profile for the user.
		toast("用户没有数据");
		// Each row is a field id name, a value to type and the toast it should cause; null marks a
		// valid value. Invalid and valid values alternate, so each rule is checked while the
		// fields before it are valid.
		String[][] steps = { { "center_info_name", "Li", "请输入1-10位的中文姓名" }, { "center_info_name", "张三", null },
				{ "center_info_age", "0", "请输入1-3位的数字年龄" }, { "center_info_age", "60", null },
				{ "center_info_phone", "1380000", "请输入11位的数字电话" }, { "center_info_phone", "13800000001", null },
				{ "center_info_weight", "7", "请输入2-3位的数字kg体重" }, { "center_info_weight", "70", null },
				{ "center_info_height", "1700", "请输入2-3位的数字cm身高" }, { "center_info_height", "170", null },
				{ "center_info_grade", "F", "请输入A-E正确的等级信息" }, { "center_info_grade", "A", null } };
		for (String[] step : steps) {
			// Resolves the view id from its name in the row.
			type(a, context.getResources().getIdentifier(step[0], "id", context.getPackageName()), step[1]);
			// Only invalid values are submitted; valid ones are just typed in for the next row.
			if (step[2] != null) {
				click(a, R.id.topbar_right_text);
				toast(step[2]);
			}
		}
		type(a, R.id.center_info_sex, "男");
		click(a, R.id.topbar_right_text);
		// The first toast reports the server save, the second the local one.
		toast("提交成功");
		toast("详细信息添加成功");
		assertEquals("张三", new UserInfoTestDB(context).getUserInfo().get(0).getName());

		// A fresh screen loads the saved profile back into its fields.
		CenteUserInfoActivity again = Robolectric.buildActivity(CenteUserInfoActivity.class).setup().get();
		assertEquals("张三", text(again, R.id.center_info_name));
		toast("用户拥有数据");
		assertEquals("男", text(again, R.id.center_info_sex));
		assertEquals("170", text(again, R.id.center_info_height));
		assertEquals("13800000001", text(again, R.id.center_info_phone));
		type(again, R.id.center_info_weight, "71");
		click(again, R.id.topbar_right_text);
		// Saving again over the stored profile reports a modification rather than an addition.
		toast("详细信息修改成功");
	}

	/** The host's contacts provider, holding one contact. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever projection the caller asked for, and rows fill
			// them in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The raw_contacts query lists three contact ids; every other query selects by the id
			// in args[0].
			if (uri.getPath().endsWith("raw_contacts")) {
				cursor.addRow(new Object[] { "7" });
				cursor.addRow(new Object[] { "8" });
				cursor.addRow(new Object[] { "9" });
			} else if ("8".equals(args[0])) {
				// Contact 8 has only a phone row, contact 9 only a name, and contact 7 both.
				cursor.addRow(new Object[] { "13912345000", "vnd.android.cursor.item/phone_v2" });
			} else if ("9".equals(args[0])) {
				cursor.addRow(new Object[] { "李雷", "vnd.android.cursor.item/name" });
			} else if ("7".equals(args[0])) {
				cursor.addRow(new Object[] { "王芳", "vnd.android.cursor.item/name" });
				cursor.addRow(new Object[] { "13912345678", "vnd.android.cursor.item/phone_v2" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void friendsAreAddedListedCachedAndDeletedByLongPressBesideThePhonesContacts() throws Exception {
		// Registers the provider under the contacts authority so the friend screen reads these
		// rows.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		login("13800000001");
		MainCenterActivity centre = centre();
		click(centre, R.id.center_friend_layout);
		CenterFriendActivity list = open(centre, CenterFriendActivity.class);
		click(list, R.id.topbar_right_button);
		CenterFriendAddActivity add = open(list, CenterFriendAddActivity.class);
		type(add, R.id.center_friend_app_add_name, "李梅");
		type(add, R.id.center_friend_app_add_number, "13900000000");
		click(add, R.id.topbar_right_text);
		// An unknown number is refused; the number is then changed to one the backend knows.
		toast("未找到用户");
		type(add, R.id.center_friend_app_add_number, "13800000002");
		click(add, R.id.topbar_right_text);
		toast("添加成功");
		click(add, R.id.topbar_right_text);
		// A second add of the same number is refused as an existing friend.
		toast("用户已经是您的好友");

		CenterFriendActivity back = open(add, CenterFriendActivity.class);
		ListView friends = (ListView) back.findViewById(R.id.center_friend_app);
		// The friend list is filled from a worker reply, so the looper is idled until the adapter
		// has a row.
		for (int i = 0; i < 500 && friends.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("13800000002", new AppFriendTestDB(context).getAppFriend().get(0).getAppFnum());
		View row = friends.getAdapter().getView(0, null, friends);
		assertEquals("13800000002", ((TextView) row.findViewById(R.id.center_friend_app_number)).getText().toString());
		// A long press opens the add screen for deleting, with the number field disabled.
		row.findViewById(R.id.center_friend_app_ll).performLongClick();
		CenterFriendAddActivity delete = open(back, CenterFriendAddActivity.class);
		assertFalse(delete.findViewById(R.id.center_friend_app_add_number).isEnabled());
		click(delete, R.id.topbar_right_text);
		toast("删除成功");
		assertEquals(0, new AppFriendTestDB(context).getAppFriend().size());
		// A friend the server no longer holds leaves the cache when the list comes back empty.
		CenterAppFriend gone = new CenterAppFriend();
		gone.setAppFnum("13800000003");
		new AppFriendTestDB(context).insertAppFriend(gone);
		click(centre, R.id.center_friend_layout);
		open(centre, CenterFriendActivity.class);
		// Up to 250 rounds, while the list screen's reply is awaited to drop the cached friend.
		for (int i = 0; i < 250 && new AppFriendTestDB(context).getAppFriend().size() > 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, new AppFriendTestDB(context).getAppFriend().size());

		ListView phones = (ListView) back.findViewById(R.id.center_friend_phone);
		// The first contact row is contact 7, the one with both a name and a phone number.
		View contact = phones.getAdapter().getView(0, null, phones);
		assertEquals("王芳", ((TextView) contact.findViewById(R.id.center_friend_phone_name)).getText().toString());
		assertEquals("13912345678", ((TextView) contact.findViewById(R.id.center_friend_phone_number)).getText().toString());
	}

	@Test
	public void avatarTapPicksAnImageThatShowsRound() throws Exception {
		MainCenterActivity centre = centre();
		click(centre, R.id.center_usebutton);
		// The avatar tap starts a pick activity for a result.
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 100x100 PNG is served for the picked content Uri and delivered as the result.
		Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Bitmap shown = ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.center_usebutton)).getDrawable()).getBitmap();
		// The 100x100 photo is shrunk by five and cut round.
		assertEquals(20, shown.getWidth());
		assertEquals(20, shown.getHeight());
	}

	@Test
	public void settingsAndTermsPage() throws Exception {
		MainCenterActivity centre = centre();
		click(centre, R.id.center_setting_layout);
		CenterSetActivity set = open(centre, CenterSetActivity.class);
		click(set, R.id.set_update);
		// Each tap toggles the "update" flag and toasts its new state.
		toast("不进行自动更新");
		assertFalse(sp.getBoolean("update", true));
		click(set, R.id.set_update);
		assertTrue(sp.getBoolean("update", false));
		click(set, R.id.set_cache);
		toast("不进行自动删除");
		assertFalse(sp.getBoolean("Cache", true));
		// A freshly built screen reads the stored false and its tap turns "Cache" back to true.
		CenterSetActivity reopened = Robolectric.buildActivity(CenterSetActivity.class).setup().get();
		click(reopened, R.id.set_cache);
		toast("需进行自动删除");
		assertTrue(sp.getBoolean("Cache", false));

		click(centre, R.id.center_clause_layout);
		CenterClauseActivity clause = open(centre, CenterClauseActivity.class);
		String url = shadowOf((WebView) clause.findViewById(R.id.clause_webview)).getLastLoadedUrl();
		// Strips the asset URL prefix to read the same page from the app's assets.
		String page = new String(context.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
		assertTrue(page.contains("<title>服务条款</title>"));
	}

	@Test
	public void feedbackIsRefusedLoggedOutOrEmptyAndSentOtherwise() throws Exception {
		MainCenterActivity centre = centre();
		click(centre, R.id.center_flee_layout);
		CenterFeelActivity out = open(centre, CenterFeelActivity.class);
		type(out, R.id.feedback_edittext, "很好用");
		click(out, R.id.bt_submit);
		// Logged out, feedback is refused and the screen closes.
		toast("请先登录在提交意见");
		assertTrue(out.isFinishing());

		login("13800000001");
		CenterFeelActivity in = Robolectric.buildActivity(CenterFeelActivity.class).setup().get();
		// Whitespace alone counts as empty.
		type(in, R.id.feedback_edittext, "  ");
		click(in, R.id.bt_submit);
		toast("提交数据不能为空");
		type(in, R.id.feedback_edittext, "很好用");
		click(in, R.id.bt_submit);
		toast("反馈成功");
		assertTrue(in.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndChecksForAnUpdate() throws Exception {
		MainCenterActivity centre = centre();
		click(centre, R.id.center_about_layout);
		CenterAboutActivity about = open(centre, CenterAboutActivity.class);
		assertEquals("当前版本  1.0", text(about, R.id.tv_lVersion));
		// The installed version is 1.0, and the backend's version gives no newer one.
		click(about, R.id.tv_checkUp);
		toast("您当前已经是最新版本，无需更新");

		// Lowering the installed version name to 0.9 makes the backend's version newer, so the
		// check shows a dialog.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
		click(about, R.id.tv_checkUp);
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Left before the reply: no dialog on the closed screen.
		ShadowAlertDialog.reset();
		click(about, R.id.tv_checkUp);
		about.finish();
		// Waits, up to 250 rounds, until the reply has posted work to the main looper; the idle
		// below then runs it on the finished screen.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void guideFromTheCentreClosesOnItsLastPageAndFromTheSplashGoesHome() {
		MainCenterActivity centre = centre();
		click(centre, R.id.center_guide_layout);
		Intent intent = shadowOf(centre).getNextStartedActivity();
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Four guide pages; the enter button shows only on the last, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.btn_guide_enter).getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_guide_enter).getVisibility());
		// Opened from the centre, the guide is not the task root, so enter only closes it.
		shadowOf(guide).setIsTaskRoot(false);
		guide.findViewById(R.id.btn_guide_enter).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());

		UserGuideActivity first = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		// As the task root, as after the splash, enter starts the home screen instead.
		shadowOf(first).setIsTaskRoot(true);
		first.findViewById(R.id.btn_guide_enter).performClick();
		Intent home = shadowOf(first).getNextStartedActivity();
		assertEquals("com.welsanex.candylepu.HomePageActivity",
				context.getPackageManager().resolveActivity(home, 0).activityInfo.name);
	}
}
