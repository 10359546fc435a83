/*
 * Tests the news screen against a local HTTP backend that is started once for the whole class.
 * Before each test, the shipped database is copied and a user id is stored under "u_id" in the
 * "config" preferences; the activity is then built. The await helper sleeps and drains the main
 * looper so that results loaded in the background reach the lists, and open rebuilds the detail
 * screen from the intent a row click records. Friend messages are seeded by posting form data to
 * the backend's save-analysis endpoint before the screen is built.
 */
package com.welsanex.candylepu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.pullrefreshview.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainNewsActivityTest {

	/**
	 * Default user id. Only the friend-messages test sends messages to it, so that test can expect
	 * exactly two rows.
	 */
	private static final String ME = "13900000070";

	/**
	 * Static, so one backend serves every test in the class, and messages posted by one test stay
	 * visible to the others.
	 */
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	/** The start screen copies the shipped database and the login keeps the user id. */
	@Before
	public void user() {
		// Runs before every test, so each test starts from the shipped database file.
		DBHelper.copyDB(RuntimeEnvironment.getApplication());
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("u_id", ME).commit();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		// Polls at most 500 times with a 20 ms sleep, so 500 × 20 ms gives the 10 s limit. Each
		// pass drains the main looper so that posted callbacks can update the views. A condition
		// that already holds returns without any sleep.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a timeout returns false and the caller's assertTrue
		// fails instead of this method throwing.
		return condition.call();
	}

	private static ListView list(Activity news, int id) {
		// The layout id names the pull-to-refresh wrapper; the rows and adapter belong to the
		// inner ListView it returns.
		return ((PullToRefreshListView) news.findViewById(id)).getRefreshableView();
	}

	private static ListView loaded(Activity news, int id) throws Exception {
		final ListView list = list(news, id);
		// Every list loaded through here is expected to end with exactly two rows. A list that
		// keeps a different count fails after the 10 s limit.
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		return list;
	}

	/** Taps row i and starts the screen it opens, which must be of the given class. */
	private static Activity open(Activity news, ListView list, int i, Class<? extends Activity> screen) {
		// A fresh row is inflated with a null convertView and clicked directly. This only opens a
		// screen if the adapter puts a click listener on the row view itself.
		list.getAdapter().getView(i, null, list).performClick();
		// Robolectric records started activities instead of launching them. The intent is read
		// back so that the detail screen gets its extras.
		Intent next = shadowOf(news).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void sendAnalysis(String from, String to, String sugar, String suggest) throws Exception {
		// The base URL is the value Backend.start() returns.
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + "/healt/analysis/saveAnalysis").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body is form-encoded. fList is a JSON array holding the one recipient,
			// URL-encoded; the sugar range and test count are fixed for every message.
			out.write(("u_id=" + from + "&fList=" + URLEncoder.encode("[\"" + to + "\"]", "UTF-8") + "&b_sugar=" + sugar
					+ "&max_sugar=12.5&min_sugar=3.2&test_num=9&suggest=" + URLEncoder.encode(suggest, "UTF-8")).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void productNewsListedCachedAndOpenedWithImage() throws Exception {
		Activity news = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
		ListView list = loaded(news, R.id.news_ll_product);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_product_item_title);
		assertEquals("血糖仪新品上市", title.getText().toString());

		// Row 1 is the second product, whose title, date, body and image are checked on the detail
		// screen.
		Activity item = open(news, list, 1, NewsProductItemActivity.class);
		assertEquals("试纸优惠", text(item, R.id.news_product_one_title));
		assertEquals("发表于：2015-03-05", text(item, R.id.news_product_one_time));
		assertEquals("血糖试纸50片装限时优惠。", text(item, R.id.news_product_one_context).trim());
		final ImageView img = (ImageView) item.findViewById(R.id.news_product_one_img);
		// news2.png on the backend is 96 pixels wide; the layout's placeholder is not
		assertTrue(await(() -> {
			Drawable d = img.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
		}));

		// offline: the list comes from the cache the first visit filled
		shadowOf((ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// There is no await here: the rows are counted right after setup, so the cached items must
		// be in the adapter at once.
		Activity offline = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
		assertEquals(2, list(offline, R.id.news_ll_product).getAdapter().getCount());
		assertEquals("试纸优惠", ((TextView) list(offline, R.id.news_ll_product).getAdapter().getView(1, null, list)
				.findViewById(R.id.news_product_item_title)).getText().toString());
	}

	@Test
	public void friendMessagesListedWithBubblesAndOpened() throws Exception {
		// Both messages go to the default user. The assertions below expect row 0 to hold the 3.5
		// reading and row 1 the 12.1 reading.
		sendAnalysis("13800000002", ME, "3.5", "注意加餐");
		sendAnalysis("13800000001", ME, "12.1", "控制饮食");
		Activity news = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
		ListView list = loaded(news, R.id.news_ll_friends);
		// Row 0 is read through the left-bubble view id and row 1 through the right one, so
		// consecutive rows use different bubble layouts. The background resource also reflects the
		// low or high value.
		TextView low = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_friend_left_item_bloodValue);
		TextView high = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.news_friend_right_item_bloodValue);
		assertEquals("血糖值3.5", low.getText().toString());
		assertEquals(R.drawable.news_friend_blood_left_low, shadowOf(low.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.news_friend_blood_right_high, shadowOf(high.getBackground()).getCreatedFromResId());

		Activity item = open(news, list, 1, NewsFriendItemActivity.class);
		assertEquals("血糖测量值12.1mmol/L", text(item, R.id.news_friend_one_title));
		assertEquals("数据来源：13800000001", text(item, R.id.news_friend_one_author));
		assertTrue(text(item, R.id.news_friend_one_context).endsWith("医生建议:\n控制饮食"));
	}

	@Test
	public void pullingDownReloadsTheFriendsList() throws Exception {
		// A separate recipient keeps this list's count independent of the messages sent to the
		// default user on the shared backend.
		String me = "13900000072";
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("u_id", me).commit();
		sendAnalysis("13800000002", me, "5.5", "保持");
		Activity news = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
		final ListView list = list(news, R.id.news_ll_friends);
		assertTrue(await(() -> list.getAdapter().getCount() == 1));
		// This message is sent after the first load, so it can only appear if the pull gesture
		// reloads the list.
		sendAnalysis("13800000001", me, "12.1", "控制饮食");

		PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.news_ll_friends);
		// The gesture is a down at y 0, then a move and an up at y 1000, a long downward drag that
		// should trigger a refresh.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			pull.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
		}
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		// The new row is row 1 and must come from the second sender.
		Activity item = open(news, list, 1, NewsFriendItemActivity.class);
		assertEquals("数据来源：13800000001", text(item, R.id.news_friend_one_author));
	}

	@Test
	public void noFriendMessages() throws Exception {
		// No message is ever sent to this id, so loading finds nothing and a toast is expected
		// instead of rows.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("u_id", "13900000071").commit();
		Robolectric.buildActivity(MainNewsActivity.class).setup();
		assertTrue(await(() -> "暂无好友消息".equals(ShadowToast.getTextOfLatestToast())));
	}
}
