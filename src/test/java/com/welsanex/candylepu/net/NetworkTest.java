/*
 * Exercises the app's network helpers against the local backend: NetUtils form and JSON posts,
 * xUtils HttpUtils sends and their callbacks, and ConnectionManager, which calls back a method
 * given by name. Replies come from worker threads and are delivered through the main looper, so
 * each test polls an AtomicReference while idling that looper. record prefixes each reply with
 * whether its callback ran on the main thread, letting the tests assert where callbacks land.
 */
package com.welsanex.candylepu.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import backend.Backend;

import com.lantario.framework.constant.MessageConstant;
import com.lantario.framework.util.ConnectionManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.model.ShopGoods;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	/** Runs the main looper until the value is set. */
	private static <T> T await(AtomicReference<T> value) throws InterruptedException {
		// Sleeps before idling so a worker has time to post its reply; after 500 rounds it returns
		// null and the caller's assertion reports the miss.
		for (int i = 0; i < 500 && value.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return value.get();
	}

	private static List<NameValuePair> form(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Pairs consecutive arguments as name and value; an odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return list;
	}

	/** Callback that records the reply text, or "failure", and whether it ran on the main thread. */
	private static RequestCallBack<String> record(final AtomicReference<String> reply) {
		return new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The reply reads "true <body>" or "false <body>"; tests drop the five-character
				// "true " prefix to reach the body.
				reply.set((Looper.myLooper() == Looper.getMainLooper()) + " " + info.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				reply.set((Looper.myLooper() == Looper.getMainLooper()) + " failure");
			}
		};
	}

	@Test
	public void formPostReturnsTheNamedValuesAndNullForAbsentOnes() {
		// doPostOfHttpClientAll returns the values of the requested keys in the order they were
		// asked for.
		assertEquals(Arrays.asList("1", "13800000001", "13800000001"), NetUtils.doPostOfHttpClientAll(
				ContextUtils.loginUrl, form("userName", "13800000001", "password", "abc123"), new String[] { "result", "username", "u_id" }));
		// A wrong password gives "0" as the result and null for the u_id key the reply lacks.
		assertEquals(Arrays.asList("0", null), NetUtils.doPostOfHttpClientAll(
				ContextUtils.loginUrl, form("userName", "13800000001", "password", "wrong1"), new String[] { "result", "u_id" }));
	}

	@Test
	public void jsonPostStoresReadingsThatTheQueryFromAWorkerThreadReturnsOnTheMainThread() throws Exception {
		BloodTest b = new BloodTest();
		b.date = "2015-03-04";
		b.time = "08:15:00";
		b.meal = 2;
		b.bloodValue = "6.4";
		b.drug = "无";
		// "1" is the backend's result for an upload it stored; the stored reading is queried back
		// below.
		assertEquals("1", NetUtils.doPostOfHttpClientJson(RuntimeEnvironment.getApplication(), Arrays.asList(b), ContextUtils.bloodTestUrl, "u-json"));

		final AtomicReference<String> reply = new AtomicReference<String>();
		final RequestParams params = new RequestParams();
		params.addBodyParameter("uid", "u-json");
		params.addBodyParameter("startTime", "2015-03-01 00:00:00");
		params.addBodyParameter("endTime", "2015-03-31 00:00:00");
		// Sending from a plain thread with no looper shows the callback still reaches the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				new HttpUtils().send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME + ContextUtils.queryBloodUrl, params, record(reply));
			}
		}).start();
		String text = await(reply);
		// On failure the assertion message is the reply text itself.
		assertTrue(text, text.startsWith("true "));
		JSONObject got = new JSONObject(text.substring(5)).getJSONArray("list").getJSONObject(0);
		// The stored date and time come back joined by "T", the meal as "state", and an unset
		// field as an empty string.
		assertEquals("2015-03-04T08:15:00", got.getString("testdate"));
		assertEquals("6.4", got.getString("testdata"));
		assertEquals(2, got.getInt("state"));
		assertEquals("", got.getString("fruit"));
	}

	@Test
	public void nothingListeningGivesNullAndOnFailure() throws Exception {
		// Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
		// so every request to it is refused.
		ServerSocket socket = new ServerSocket(0);
		String dead = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		// A refused connection gives null from both NetUtils posts instead of throwing.
		assertNull(NetUtils.doPostOfHttpClientOne(dead + "/healt/user/userRegist", form("phone", "13800000009"), "u_id"));
		assertNull(NetUtils.doPostOfHttpClientJson(RuntimeEnvironment.getApplication(), new ArrayList<BloodTest>(), dead, "u"));
		AtomicReference<String> reply = new AtomicReference<String>();
		new HttpUtils().send(HttpRequest.HttpMethod.POST, dead + ContextUtils.queryBloodUrl, new RequestParams(), record(reply));
		// The failure callback also runs on the main thread, hence "true failure".
		assertEquals("true failure", await(reply));
	}

	/** A target of ConnectionManager: records what "got" receives and on which thread. */
	public static class Target extends ContextWrapper {
		/**
		 * got is set last in got(), after onMain, so once a poll sees a value the thread flag is
		 * already written.
		 */
		final AtomicReference<Object> got = new AtomicReference<Object>();
		boolean onMain;

		public Target() {
			super(RuntimeEnvironment.getApplication());
		}

		/**
		 * The name "got" is passed to ConnectionManager.send as the callback method, and the reply
		 * object arrives as its argument.
		 */
		public void got(Object object) {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			got.set(object);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void connectionManagerCallsTheNamedMethodOnTheMainThreadWithTypedAndUntypedReplies() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", "f6905610140e45739032d20a1d8527e5");
		Target typed = new Target();
		// With a class argument the reply is turned into that type; the calls below without one
		// get maps and lists.
		ConnectionManager.getInstance().send("FN02030WL00", "queryProductInfo", map, "got", typed, ShopGoods.class);
		ShopGoods goods = (ShopGoods) await(typed.got);
		assertTrue(typed.onMain);
		assertEquals(199, goods.product.MIN_PRICE);
		assertEquals(219, goods.product.MAX_PRICE);

		map.clear();
		map.put("username", "test1");
		map.put("password", "YOUR_PASSWORD");
		Target login = new Target();
		ConnectionManager.getInstance().send("FN01060WL00", "onMobileLogin", map, "got", login);
		assertEquals("success", ((Map<String, Object>) await(login.got)).get("head"));

		map.clear();
		map.put("productNum", "3");
		map.put("productId", "219863ab590540f28fbd786e88e5893e");
		map.put("productPriceId", "pp-2-50");
		Target untyped = new Target();
		ConnectionManager.getInstance().send("FN06020WD00", "queryOrderDetailsByProduct", map, "got", untyped);
		Map<String, Object> line = ((List<Map<String, Object>>) await(untyped.got)).get(0);
		// Numbers in the untyped reply come back as Double, so the count is 3.0 rather than 3.
		assertEquals(3.0, line.get("PRODUCT_NUM"));
		assertEquals(207.0, (Double) line.get("TOTAL_PRICE"), 0);
	}

	@Test
	public void connectionManagerReportsAMissingMethod() throws Exception {
		Target target = new Target();
		// Target has no method named "resultMethod", so no callback can run and ConnectionManager
		// shows its error toast instead.
		ConnectionManager.getInstance().send("FN06020WD00", "queryProvince", null, "resultMethod", target);
		AtomicReference<String> toast = new AtomicReference<String>();
		// Polls the latest toast text, which stays null until the error toast has shown.
		for (int i = 0; i < 500 && toast.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			toast.set(ShadowToast.getTextOfLatestToast());
		}
		assertEquals(MessageConstant.MSG_ERROR_CALLBACK_METHOD, toast.get());
	}
}
