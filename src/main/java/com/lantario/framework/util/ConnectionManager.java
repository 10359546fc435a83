/*
 * Sends form posts to a server module on a background thread and returns the decoded reply to a
 * caller-named method on the main thread. send builds the address with ServiceURL, posts the
 * params, requires status 200 and parses the body with Gson. deliver then calls the callback
 * through reflection, and report shows a short toast when the target is a Context. getInstance
 * hands out one instance, so its client and main-looper handler are shared by every caller that
 * uses it.
 */
package com.lantario.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lantario.framework.constant.ConnectionConstant;
import com.lantario.framework.constant.MessageConstant;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts a request to a ServiceURL on a worker thread, keeping one session (cookie) across calls,
 * and hands the reply to the named public method of the target on the main thread: as the given
 * class, or else as a Map or ArrayList with numbers as Double.
 */
public class ConnectionManager {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ConnectionManager instance;
	
	/** Plain HTTP only: the host's legacy org.apache.http classes break the SSL set-up of the default client. */
	private final CloseableHttpClient client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build())).build();
	
	/**
	 * Bound to the main looper, so callbacks and toasts run on the UI thread whatever thread posts
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * synchronized so that two threads calling at once cannot both see null and create two
	 * instances.
	 */
	public static synchronized ConnectionManager getInstance(){
		if(instance == null){
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	/**
	 * Fire and forget: with no callback or target the parsed reply is dropped, and failures only
	 * reach the log.
	 */
	public void send(String moduleId, String method, Map<String, String> params){
		send(moduleId, method, params, null, null, null);
	}
	
	/**
	 * Since no type is given, the reply is handed over in Gson's generic form.
	 */
	public void send(String moduleId, String method, Map<String, String> params, String callback, Object target){
		send(moduleId, method, params, callback, target, null);
	}
	
	/**
	 * Each call starts its own thread, so replies to several calls may arrive in any order.
	 */
	public void send(final String moduleId, final String method, final Map<String, String> params,
			final String callback, final Object target, final Class<?> type){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(new ServiceURL(moduleId, method).getURL());
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					// A null map sends an empty form body rather than failing.
					if(params != null){
						for(Map.Entry<String, String> e : params.entrySet()){
							pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
						}
					}
					post.setEntity(new UrlEncodedFormEntity(pairs, ConnectionConstant.SERVER_ENCODING));
					HttpResponse response = client.execute(post);
					// The body is read in full before the status check, so the pooled connection
					// is freed on either path.
					String reply = EntityUtils.toString(response.getEntity(), ConnectionConstant.SERVER_ENCODING);
					// Any status other than 200, such as 404 or 500, becomes an exception and
					// takes the same error path as a network failure.
					if(response.getStatusLine().getStatusCode() != 200){
						throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
					}
					// deliver only posts to the handler, so an exception thrown by the callback
					// itself never reaches the catch below.
					deliver(callback, target, new Gson().fromJson(reply, type != null ? type : Object.class));
				} catch (Exception e) {
					Log.e("ConnectionManager", moduleId + " " + method, e);
					// With a null or non-Context target the error only appears in the log.
					report(target, MessageConstant.MSG_ERROR_TYPE_CONNECTION);
				}
			}
		}).start();
	}
	
	private void deliver(final String callback, final Object target, final Object result){
		// Both a method name and an object are needed; if either is missing, the reply is dropped
		// silently.
		if(callback == null || target == null){
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The callback must be public and take exactly one parameter declared as
					// Object, for example public void onReply(Object result); a method taking the
					// concrete type is not found by getMethod.
					target.getClass().getMethod(callback, Object.class).invoke(target, result);
				} catch (NoSuchMethodException e) {
					// A missing or mismatched callback is shown as a toast in the same way as a
					// connection error, with its own message.
					report(target, MessageConstant.MSG_ERROR_CALLBACK_METHOD);
				} catch (InvocationTargetException e) {
					// The callback's own exception is taken out of the wrapper and rethrown on the
					// main thread rather than hidden.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	private void report(final Object target, final String text){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Targets that are not a Context, such as a plain listener object, get no visible
				// error.
				if(target instanceof Context){
					Toast.makeText((Context) target, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
