/*
 * Robolectric tests for the blood sugar analysis screen, which run against a local backend started
 * once for the class. Before each test the database is set up with DBHelper.copyDB and emptied of
 * blood readings. Tests log in by writing the "config" preferences and insert readings dated
 * today. They check three things: the day's statistics and the advice band shown, ticking app
 * friends and phone contacts as recipients in the friend list, and pushing the analysis to the
 * server when online or by SMS when offline. Background replies reach views and toasts only
 * through bounded loops that sleep and idle the main looper.
 */
package com.welsanex.candylepu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.android.internal.telephony.ISms;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.db.dao.RecordAppPersonTestDB;
import com.welsanex.candylepu.db.dao.RecordPhonePersonTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.model.CenterAppFriend;
import com.welsanex.candylepu.model.CenterPhoneFriend;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.utils.DateUtil;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BloodAnalysisTest {

	/**
	 * UID owns every reading the tests insert; FRIEND is the second account, made UID's friend on
	 * the server.
	 */
	private static final String UID = "13800000001", FRIEND = "13800000002";
	/**
	 * Expected texts of blood_value_content, one per advice band.
	 */
	private static final String HIGH = "血糖值偏高，注意运动，改善饮食，保持良好心情";
	private static final String LOW = "血糖值偏低，补充葡萄糖或含葡萄糖食物", DISEASE = "控制饮食，加强体育锻炼，减轻体重，保持良好心情";
	private Application app;

	@BeforeClass
	public static void backend() {
		// Started once per class, so every network call in the tests has a server to reach.
		Backend.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The copy comes first so the delete that follows acts on the database the screens will
		// read.
		DBHelper.copyDB(app);
		new BloodTestDB(app).delete();
	}

	/**
	 * Mode 0 is private preferences; the stored username is the sender name the offline SMS
	 * quotes.
	 */
	private void login(String uid) {
		app.getSharedPreferences("config", 0).edit().putBoolean("loginSuccess", true).putString("u_id", uid)
				.putString("username", "王").commit();
	}

	/**
	 * Dates the reading today for UID, because the analysis only counts today's readings; day is
	 * parsed from the last two date digits, so a leading zero drops.
	 */
	private void reading(String time, int meal, String value) {
		BloodTest b = new BloodTest();
		b.uid = UID;
		b.date = DateUtil.getCurrentDate("yyyy-MM-dd");
		b.dateMonth = b.date.substring(0, 7);
		b.day = Integer.valueOf(b.date.substring(8));
		b.time = time;
		b.meal = meal;
		b.bloodValue = value;
		new BloodTestDB(app).insertBloodData(b);
	}

	/** The analysis screen as the blood test screen opens it, before any measurement. */
	private BloodAnalysisActivity analysis() {
		// A blood value of 0 with meal -1 means nothing was measured, so the screen falls back to
		// the stored readings.
		return Robolectric.buildActivity(BloodAnalysisActivity.class,
				new Intent(app, BloodAnalysisActivity.class).putExtra("bloodValue", 0d).putExtra("meal", -1)).setup().get();
	}

	private static String text(BloodAnalysisActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 s, and returns the latest toast even on timeout, so
	 * a failed assertEquals shows what did appear.
	 */
	private static String toastAfterReply(String text) throws InterruptedException {
		for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void analysisAsksForLoginElseShowsTodaysValuesAndTheAdviceOfTheBand() {
		// Without a login, the click opens a dialog whose negative button leads to LoginActivity.
		MainBloodActivity blood = Robolectric.buildActivity(MainBloodActivity.class).setup().get();
		blood.findViewById(R.id.blood_healthy).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the posted start reach the shadow before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(blood).getNextStartedActivity().getComponent().getClassName());

		login(UID);
		blood.findViewById(R.id.blood_healthy).performClick();
		Intent intent = shadowOf(blood).getNextStartedActivity();
		assertEquals(BloodAnalysisActivity.class.getName(), intent.getComponent().getClassName());
		// Readings 6.5, 4.4 and 9.1 give latest 9.1, highest 9.1, lowest 4.4 and count 3; the
		// latest, 9.1 at meal 3, falls in the high band.
		reading("08:00:00", 0, "6.5");
		reading("10:00:00", 1, "4.4");
		reading("12:30:00", 3, "9.1");
		BloodAnalysisActivity a = Robolectric.buildActivity(BloodAnalysisActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("9.1", "9.1", "4.4", "3", HIGH), Arrays.asList(text(a, R.id.blood_value),
				text(a, R.id.blood_value_height), text(a, R.id.blood_value_low), text(a, R.id.blood_value_count),
				text(a, R.id.blood_value_content)));

		// No reading today: empty statistics.
		new BloodTestDB(app).delete();
		a = analysis();
		assertEquals(Arrays.asList("0", "0", "0"), Arrays.asList(text(a, R.id.blood_value_height),
				text(a, R.id.blood_value_low), text(a, R.id.blood_value_count)));
		// Every value has a band; state 7 (before a meal) takes the fasting ones.
		String[][] bands = {{"1", "3.5", LOW}, {"0", "3.0", LOW}, {"3", "25.0", DISEASE}, {"7", "6.5", HIGH}};
		for (String[] b : bands) {
			new BloodTestDB(app).delete();
			reading("12:30:00", Integer.parseInt(b[0]), b[1]);
			// The value serves as the assertion message, so a failure names the row.
			assertEquals(b[1], b[2], text(analysis(), R.id.blood_value_content));
		}

		// 6.5 is high before a meal and normal after one.
		new BloodTestDB(app).delete();
		reading("12:30:00", 0, "6.5");
		assertEquals(HIGH, text(analysis(), R.id.blood_value_content));
		new BloodTestDB(app).delete();
		reading("12:30:00", 3, "6.5");
		// The normal-band advice is checked by its opening text only.
		assertTrue(text(analysis(), R.id.blood_value_content).startsWith("示例企业"));
	}

	@Test
	public void friendsAreTickedForTheAnalysisInTheFriendListsChoosingMode() throws Exception {
		// Registers the contacts provider under the authority the app queries, so the phone list
		// has rows.
		Robolectric.buildContentProvider(AccountTest.Contacts.class).create("com.android.contacts");
		// The friendship is made on the server before logging in as FRIEND, so UID shows up as
		// FRIEND's app friend.
		NetUtils.doPostOfHttpClientOne(ContextUtils.HOST_NAME + ContextUtils.addFriendUrl, Arrays.asList(
				new BasicNameValuePair("username", FRIEND), new BasicNameValuePair("fusername", UID)), "result");
		login(FRIEND);
		BloodAnalysisActivity a = analysis();
		a.findViewById(R.id.blood_value_friend).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// This extra puts the friend list into choosing mode instead of its normal mode.
		assertEquals("BloodAnalysisActivity", intent.getStringExtra("select_from"));
		CenterFriendActivity list = Robolectric.buildActivity(CenterFriendActivity.class, intent).setup().get();
		ListView friends = (ListView) list.findViewById(R.id.center_friend_app);
		// The app friends load in the background; this waits up to about 5 s for the first row.
		for (int i = 0; i < 250 && friends.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = friends.getAdapter().getView(0, null, friends);
		row.findViewById(R.id.center_friend_app_ll).performClick();
		ListView phones = (ListView) list.findViewById(R.id.center_friend_phone);
		phones.getAdapter().getView(0, null, phones).findViewById(R.id.center_friend_phone_ll).performClick();
		assertEquals(UID, new RecordAppPersonTestDB(app).getRecordAppPersons().get(0).getAppFid());
		assertEquals("13912345678", new RecordPhonePersonTestDB(app).getRecordPhonePersons().get(0).getPhoneFnum());
		// The contact with only a name is not offered; a row's tick follows what is stored, also when reused.
		assertEquals(2, phones.getAdapter().getCount());
		View ticked = phones.getAdapter().getView(0, null, phones);
		assertEquals(View.VISIBLE, ticked.findViewById(R.id.center_friend_phone_select).getVisibility());
		// Passing the ticked row as the reused view checks that the tick is reset from what is
		// stored, not kept from the old row.
		View other = phones.getAdapter().getView(1, ticked, phones);
		assertEquals(View.INVISIBLE, other.findViewById(R.id.center_friend_phone_select).getVisibility());
		other.findViewById(R.id.center_friend_phone_ll).performClick();
		assertEquals(2, new RecordPhonePersonTestDB(app).getRecordPhonePersons().size());
		// A second click on a ticked app friend removes its record again.
		row.findViewById(R.id.center_friend_app_ll).performClick();
		assertEquals(0, new RecordAppPersonTestDB(app).getRecordAppPersons().size());
	}

	@Test
	public void analysisGoesToChosenAppFriendsOnlineAndBySmsToChosenContactsOffline() throws Exception {
		login(UID);
		RecordAppPersonTestDB apps = new RecordAppPersonTestDB(app);
		RecordPhonePersonTestDB phones = new RecordPhonePersonTestDB(app);
		// Both recipient tables are cleared, so the push goes to exactly one app friend and one
		// contact.
		apps.deleteAllRecordAppPerson();
		phones.deleteAllRecordPhonePerson();
		CenterAppFriend friend = new CenterAppFriend();
		friend.setAppFid(FRIEND);
		friend.setAppFname(FRIEND);
		friend.setAppFnum(FRIEND);
		apps.insertRecordAppPerson(friend);
		CenterPhoneFriend contact = new CenterPhoneFriend();
		contact.setPhoneFname("李");
		contact.setPhoneFnum("13900000003");
		phones.insertRecordPhonePerson(contact);
		reading("08:00:00", 0, "5.1");
		reading("12:30:00", 3, "9.1");

		// Opened without a measured value, it sends today's latest reading.
		BloodAnalysisActivity a = Robolectric.buildActivity(BloodAnalysisActivity.class).setup().get();
		a.findViewById(R.id.blood_value_push).performClick();
		assertEquals("消息发送成功", toastAfterReply("消息发送成功"));
		// A successful online push empties both recipient tables.
		assertEquals(0, apps.getRecordAppPersons().size() + phones.getRecordPhonePersons().size());
		// Asks the server for FRIEND's received analyses to confirm the push arrived with UID as
		// sender.
		String news = NetUtils.doPostOfHttpClientOne(ContextUtils.HOST_NAME + ContextUtils.selectFriendAnalysisUrl,
				Arrays.asList(new BasicNameValuePair("u_id", FRIEND)), "list");
		assertTrue(news, news.contains("\"b_sugar\":\"9.1\"") && news.contains("\"f_id\":\"" + UID + "\""));

		// Offline: nobody chosen, then a contact by SMS, then no reading today.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Host set-up: SmsManager.divideMessage asks the phone's SMS service for its subscription.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : method.getReturnType() == IBinder.class ? new Binder() : null));
		a.findViewById(R.id.blood_value_push).performClick();
		// The earlier online push cleared the recipients, so nobody is chosen here.
		assertEquals("没有选择推送的好友", ShadowToast.getTextOfLatestToast());
		phones.insertRecordPhonePerson(contact);
		a.findViewById(R.id.blood_value_push).performClick();
		// Expected message: latest and highest 9.1, lowest 5.1, two readings, high-band advice.
		String sms = "普博士提醒您，您的好友：王，本次测量血糖值为：9.1,当天最高：9.1,当天最低：5.1测量次数：2,医生建议：" + HIGH;
		assertEquals("13900000003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// Only the last sent text is kept by the shadow, so the test checks it as a suffix of the
		// full message.
		assertTrue(sms.endsWith(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()));
		new BloodTestDB(app).delete();
		// With no readings today and no measured value, the push refuses to send.
		analysis().findViewById(R.id.blood_value_push).performClick();
		assertEquals("没有实际意义的数据", ShadowToast.getTextOfLatestToast());
	}
}
