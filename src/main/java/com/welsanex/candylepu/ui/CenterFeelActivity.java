/*
 * Collects feedback text and submits it only for a user whose saved "loginSuccess" flag in the
 * "config" preferences is true; a user who is not logged in gets a toast and the screen closes.
 * Blank input, after trimming, is refused locally. Otherwise u_id and the text are POSTed with
 * xUtils to the feedback URL, and the reply's "result" field picks the outcome: 0 failure, 1
 * success and close, 2 system error.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心     意见反馈
 * 
 */

public class CenterFeelActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,
		View.OnClickListener {

	/**
	 * Assigned by ViewUtils.inject in init, so it is null before init runs.
	 */
	@ViewInject(R.id.feedback_edittext)
	private EditText etFeedBack;
	@ViewInject(R.id.bt_submit)
	private Button btSubmit;
	/**
	 * Supplies the login flag and the "u_id" sent with the feedback.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_feel);

		init();
	}

	private void init() {

		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerFeelTopBar);
		topbar.setTopbarTitle("意见反馈");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();

		// Set before the click listener is registered on the following lines, so onClick never
		// reads a null preferences object.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// 将当前的View注入到xutils的框架里
		ViewUtils.inject(this);

		btSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// 判断当前用户是否登录了，1、登录了，提交意见 2、没有登录，提示未登录
			if (sp.getBoolean("loginSuccess", false)) {
				submit();
			} else {
				MyToast.show(CenterFeelActivity.this, "请先登录在提交意见", Toast.LENGTH_SHORT);
				finish();
			}
			break;
		}
	}

	/**
	 * 对用户提交的意见 提交
	 */
	private void submit() {

		// 1、获取用户输入的数据
		String etFeedBackString = etFeedBack.getText().toString().trim();

		if (TextUtils.isEmpty(etFeedBackString)) {
			MyToast.show(CenterFeelActivity.this, "提交数据不能为空", Toast.LENGTH_SHORT);
		} else {
			// 提交数据 使用 ：XUtils

			RequestParams params = new RequestParams();
			// When no u_id has been saved, the fixed default "123456789" is sent instead.
			params.addBodyParameter("u_id", sp.getString("u_id", "123456789"));
			params.addBodyParameter("feedback", etFeedBackString);

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME + ContextUtils.centerFeelUrl, params,
					new RequestCallBack<String>() {

						// 请求之前
						@Override
						public void onStart() {

						}

						// 上传过程中的 总大小，已经上传的大小，是否正在上传
						@Override
						public void onLoading(long total, long current, boolean isUploading) {

						}

						// 请求成功
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String result = jsonObject.getString("result");
								// Result values other than 0, 1 and 2 match no case and show
								// nothing.
								switch (Integer.valueOf(result)) {
								case 0:
									MyToast.show(CenterFeelActivity.this, "反馈失败", Toast.LENGTH_SHORT);
									break;
								case 1:
									MyToast.show(CenterFeelActivity.this, "反馈成功", Toast.LENGTH_SHORT);
									// The screen closes only on success, so the typed text is
									// still there to retry after a failure.
									finish();
									break;
								case 2:
									MyToast.show(CenterFeelActivity.this, "系统异常", Toast.LENGTH_SHORT);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								MyToast.show(CenterFeelActivity.this, "系统异常", Toast.LENGTH_SHORT);
							}
						}

						// 请求失败
						@Override
						public void onFailure(HttpException error, String msg) {
							// Covers network or HTTP failures. A response that arrives but holds
							// bad JSON shows "系统异常" in onSuccess.
							MyToast.show(CenterFeelActivity.this, "联网失败", Toast.LENGTH_SHORT);
						}
					});
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back closes the screen immediately and returns false instead of calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
