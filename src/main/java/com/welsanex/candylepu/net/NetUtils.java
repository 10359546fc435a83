/*
 * Sends blocking HTTP posts through one shared pooled client and reads the replies.
 * doPostOfHttpClientJson uploads blood readings as a JSON body, while the two form posts send
 * URL-encoded pairs and pick named values out of a JSON reply. All three pass through execute,
 * which returns the trimmed body on status 200 and null otherwise. Every failure ends as a null
 * result, and getNetState checks connectivity without making a request.
 */
package com.welsanex.candylepu.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welsanex.candylepu.model.BloodTest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络访问工具 (HttpClient 阻塞调用，须在工作线程中使用)
 */
public class NetUtils {

	/** Plain HTTP only: the host's legacy org.apache.http classes break the SSL set-up of the default client. */
	private static final CloseableHttpClient CLIENT = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build())).build();

	/**
	 * 上传血糖数据：以JSON提交 {uid, list:[{u_id, testdate, testdata, state, medicine, fruit, wine, food}]}，
	 * 返回服务器应答文本("0"/"1")，失败返回null
	 */
	public static String doPostOfHttpClientJson(Context context, List<BloodTest> bloodTests, String url, String uid) {
		try {
			JSONArray list = new JSONArray();
			for (BloodTest b : bloodTests) {
				JSONObject o = new JSONObject();
				o.put("u_id", uid);
				// Date and time are joined with T, so the server receives one date-time text.
				o.put("testdate", b.date + "T" + b.time);
				o.put("testdata", b.bloodValue);
				// meal is sent under the key state, and drug under medicine.
				o.put("state", b.meal);
				o.put("medicine", b.drug);
				o.put("fruit", b.fruit);
				o.put("wine", b.wine);
				o.put("food", b.food);
				list.put(o);
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(new JSONObject().put("uid", uid).put("list", list).toString(),
					ContentType.APPLICATION_JSON));
			// Returns the reply text itself, not a parsed value; a non-200 status gives null.
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			// A JSON build error, a network failure and a bad status all look the same to the
			// caller: null.
			return null;
		}
	}

	/** 提交表单，返回应答JSON中key的值；失败返回null */
	public static String doPostOfHttpClientOne(String url, List<NameValuePair> params, String key) {
		List<String> values = doPostOfHttpClientAll(url, params, new String[] { key });
		// null means the request failed; a non-null list can still hold null when the key was
		// missing from the reply.
		return values == null ? null : values.get(0);
	}

	/** 提交表单，按keys顺序返回应答JSON中的值(缺少的key为null)；失败返回null */
	public static List<String> doPostOfHttpClientAll(String url, List<NameValuePair> params, String[] keys) {
		try {
			HttpPost post = new HttpPost(url);
			// Form values are encoded as UTF-8, the same charset used to read the reply.
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			String reply = execute(post);
			if (reply == null) {
				return null;
			}
			// A reply that is not a JSON object throws here, and the method returns null.
			JSONObject json = new JSONObject(reply);
			List<String> values = new ArrayList<String>();
			for (String key : keys) {
				// Values come back as text whatever their JSON type; a reply {"code":1} gives "1"
				// for the key code.
				values.add(json.optString(key, null));
			}
			return values;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 是否有可用网络 */
	public static boolean getNetState(Context context) {
		// Reading the active network requires the network-state permission.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which counts as offline.
		return info != null && info.isConnected();
	}

	private static String execute(HttpPost post) throws Exception {
		HttpResponse response = CLIENT.execute(post);
		String body = EntityUtils.toString(response.getEntity(), "utf-8");
		// The body is read before the status check, so the pooled connection is freed either way;
		// trim drops surrounding whitespace, so "1" followed by a newline compares as "1".
		return response.getStatusLine().getStatusCode() == 200 ? body.trim() : null;
	}
}
