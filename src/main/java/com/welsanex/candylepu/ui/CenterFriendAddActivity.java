/*
 * Lets the user either add an app friend by account number or delete an existing one, depending on
 * the "from" extra of the launching intent. When it is opened from CenterFriendActivity, the
 * fields can be edited and the right top-bar text posts the typed number to the add-friend URL.
 * When it is opened from CenterFriendAppFragment, the fields are filled from the passed
 * CenterAppFriend and locked, and the right text posts that friend's id to the delete URL. Both
 * requests go through xUtils HttpUtils and read a numeric "result" code from the JSON reply. Each
 * known code shows a toast, and on success the screen returns to CenterFriendActivity through
 * backToList.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.AppFriendTestDB;
import com.welsanex.candylepu.model.CenterAppFriend;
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

public class CenterFriendAddActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener,
		CustomTopBar.OnTopbarRightTextListener {

	@ViewInject(R.id.center_friend_app_add_img)
	private ImageView appAddImg;

	@ViewInject(R.id.center_friend_app_add_name)
	private EditText appAddName;

	@ViewInject(R.id.center_friend_app_add_number)
	private EditText appAddNumber;

	/**
	 * Friend shown for deletion. It is set only when from is CenterFriendAppFragment, which is
	 * also the only case in which DeleteMethod can run.
	 */
	private CenterAppFriend appFriendUpdate;
	private Intent intent;
	/**
	 * Origin tag from the "from" extra. It picks both the top-bar mode in init and the request
	 * started by the right text. Any other value, or null, makes a tap on the right text do
	 * nothing.
	 */
	private String from;
	private AppFriendTestDB appFriendTestDB;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_friend_app_add);

		init();
	}

	// 初始化
	private void init() {
		// Injection has to come first, because the three @ViewInject fields stay null until it
		// runs and showDataUpdateMethod below uses them.
		ViewUtils.inject(this);

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		intent = getIntent();
		from = intent.getStringExtra("from");

		// 初始化顶部
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerFAddTopBar);
		topbar.setTopbarTitle("添加好友");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		if ("CenterFriendAppFragment".equals(from)) {
			topbar.setRightText("删除");
			// The Serializable friend must be read before showDataUpdateMethod, which dereferences
			// it.
			appFriendUpdate = (CenterAppFriend) intent
					.getSerializableExtra("appFriendUpdate");
			showDataUpdateMethod();
		} else if ("CenterFriendActivity".equals(from)) {
			topbar.setRightText("保存");
		}
		topbar.setOnTopbarRightTextListener(this);
	}

	// 展示修改好友方法
	private void showDataUpdateMethod() {
		appAddImg.setImageDrawable(this.getResources().getDrawable(
				R.drawable.center_friend_add_contact_default));

		appAddName.setText(appFriendUpdate.getAppFname());
		// The fields only display the friend. DeleteMethod reads appFriendUpdate and not this
		// text, so locking them keeps the screen consistent with what will be deleted.
		appAddName.setEnabled(false);
		appAddName.setFocusable(false);

		appAddNumber.setText(appFriendUpdate.getAppFnum());
		appAddNumber.setEnabled(false);
		appAddNumber.setFocusable(false);
	}

	// 添加好友
	private void AddMethod() {
		// Both inputs are trimmed, so entries made only of spaces count as empty and fall to the
		// toast in the else branch. The name is checked but never sent.
		String name = appAddName.getText().toString().trim();
		String num = appAddNumber.getText().toString().trim();

		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(num)) {
			RequestParams params = new RequestParams();
			// The typed number is sent as fusername. The user's own username comes from the
			// "config" preferences, with a fixed default when none is stored.
			params.addBodyParameter("username",
					sp.getString("username", "123456789"));
			params.addBodyParameter("fusername", num);

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
					+ ContextUtils.addFriendUrl, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.result);
							JSONObject requestResult;
							try {
								requestResult = new JSONObject(
										responseInfo.result);
								// "result" arrives as a numeric string. As the toasts show, 1
								// means added, 0 means user not found, 2 means system error and 3
								// means already friends. Any other value is ignored without
								// feedback.
								switch (Integer.valueOf(requestResult
										.getString("result"))) {
								case 1:
									MyToast.show(CenterFriendAddActivity.this,
											"添加成功", Toast.LENGTH_SHORT);
									backToList();
									break;

								case 0:
									MyToast.show(CenterFriendAddActivity.this,
											"未找到用户", Toast.LENGTH_SHORT);
									break;
								case 2:
									MyToast.show(CenterFriendAddActivity.this,
											"系统异常", Toast.LENGTH_SHORT);
									break;
								case 3:
									MyToast.show(CenterFriendAddActivity.this,
											"用户已经是您的好友", Toast.LENGTH_SHORT);
									break;

								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								MyToast.show(CenterFriendAddActivity.this,
										"系统异常", Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyToast.show(CenterFriendAddActivity.this, "联网失败",
									Toast.LENGTH_SHORT);
						}
					});
		} else {
			MyToast.show(this, "用户名和账号不能为空", Toast.LENGTH_SHORT);
		}
	}

	// 删除好友
	private void DeleteMethod() {
		RequestParams params = new RequestParams();
		// The server identifies the friendship by the value stored as AppF_u_id, which the list
		// fragment fills from the a_id field of the friend-list reply.
		params.addBodyParameter("uuid", appFriendUpdate.getAppF_u_id());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
				+ ContextUtils.deleteFriendUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						JSONObject requestResult;
						try {
							requestResult = new JSONObject(responseInfo.result);
							switch (Integer.valueOf(requestResult
									.getString("result"))) {
							case 1:
								MyToast.show(CenterFriendAddActivity.this,
										"删除成功", Toast.LENGTH_SHORT);
								// After the server confirms, the local copy is removed too. Name,
								// number and both ids are copied from appFriendUpdate into a new
								// object, which is then passed to delete.
								appFriendTestDB = new AppFriendTestDB(
										CenterFriendAddActivity.this);
								CenterAppFriend appFriend = new CenterAppFriend();
								appFriend.setAppFname(appFriendUpdate
										.getAppFname());
								appFriend.setAppFnum(appFriendUpdate
										.getAppFnum());
								appFriend.setAppFid(appFriendUpdate.getAppFid());
								appFriend.setAppF_u_id(appFriendUpdate
										.getAppF_u_id());
								appFriendTestDB.delete(appFriend);
								backToList();
								break;
							// Only codes 1 and 2 get a response here, so any other code leaves the
							// screen unchanged.
							case 2:
								MyToast.show(CenterFriendAddActivity.this,
										"系统异常", Toast.LENGTH_SHORT);
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.show(CenterFriendAddActivity.this,
									"系统异常", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyToast.show(CenterFriendAddActivity.this, "联网失败",
								Toast.LENGTH_SHORT);
					}
				});
	}

	// 返回
	private void backToList() {
		// The select_from tag switches the friend list into long-press delete mode. CLEAR_TOP
		// removes any activities above an existing CenterFriendActivity in the task before it is
		// shown.
		Intent intent2 = new Intent(this, CenterFriendActivity.class);
		intent2.putExtra("select_from", "CenterFriendAddActivity");
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
		finish();
	}

	// 返回事件
	@Override
	public void onTopbarLeftButtonSelected() {
		// Back only closes this screen, and the list is left as it was.
		finish();
	}

	// 右部按钮
	@Override
	public void onTopbarRightTextSelected() {
		// The same tag test as in init, so the label that was set and the action taken here always
		// match.
		if ("CenterFriendAppFragment".equals(from)) {
			DeleteMethod();
		} else if ("CenterFriendActivity".equals(from)) {
			AddMethod();
		}
	}
}
