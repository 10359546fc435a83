/*
 * A profile-editing screen: it fills a form first from the first row of the local user table,
 * then, if the network is up, from a server query keyed by the stored user id. Leaving a field
 * checks its text against a regex and shows a hint, and the top-bar text re-checks every field in
 * a fixed order before posting the form. A successful upload inserts or updates the local row,
 * depending on whether a UUID is stored in the "config" preferences, and then closes the screen.
 * The server query writes that UUID, so it links the download and upload paths.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.UserInfoTestDB;
import com.welsanex.candylepu.model.UserInfo;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CenteUserInfoActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener,
		CustomTopBar.OnTopbarRightTextListener, View.OnFocusChangeListener,
		View.OnClickListener {
	/**
	 * Each injected EditText stays null until ViewUtils.inject runs in init. Its String partner
	 * holds the trimmed text captured on submit, and its boolean flag is true when that text
	 * failed its pattern at the last submit.
	 */
	@ViewInject(R.id.center_info_name)
	private EditText infoName;
	private String infoNameString;
	private boolean isInfoName = false;
	@ViewInject(R.id.center_info_age)
	private EditText infoAge;
	private String infoAgeString;
	private boolean isInfoAge = false;
	@ViewInject(R.id.center_info_sex)
	private EditText infoSex;
	private String infoSexString;
	@ViewInject(R.id.center_info_phone)
	private EditText infoPhone;
	private String infoPhoneString;
	private boolean isInfoPhone = false;
	@ViewInject(R.id.center_info_address)
	private EditText infoAddress;
	private String infoAddressString;
	@ViewInject(R.id.center_info_weight)
	private EditText infoWeight;
	private String infoWeightString;
	private boolean isInfoWeight = false;
	@ViewInject(R.id.center_info_height)
	private EditText infoHeight;
	private String infoHeightString;
	private boolean isInfoHeight = false;
	@ViewInject(R.id.center_info_grade)
	private EditText infoGrade;
	private String infoGradeString;
	private boolean isInfoGrade = false;

	/**
	 * The "config" preferences: u_id and username are read from here, and UUID is both written and
	 * read here.
	 */
	private SharedPreferences sp;

	/**
	 * One to three digits with no leading zero: "7" and "120" pass, "0" and "07" fail.
	 */
	private String ageCheckCode = "^[1-9][0-9]{0,2}$";
	/**
	 * The whole string must be 11 characters: a 1, one character from the bracket class, then nine
	 * digits.
	 */
	private String phoneCheckCode = "^1[3|4|5|7|8]\\d{9}$";
	/**
	 * Two or three digits with no leading zero: "65" passes, "5" and "065" fail. The height
	 * pattern below is identical.
	 */
	private String weightCheckCode = "^[1-9][0-9]{1,2}$";
	private String heightCheckCode = "^[1-9][0-9]{1,2}$";
	/**
	 * A single uppercase letter A to E, so "B" passes and "b" fails.
	 */
	private String gradeCheckCode = "^[A-E]$";
	/**
	 * One to ten characters from the CJK ideograph range, with no spaces or Latin letters.
	 */
	private String nameCheckCode = "^[\u4e00-\u9fa5]{1,10}$";
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_center_userinfo);  
        init();
    }

	/**
	 * The top bar is configured through findViewById before injection. Every injected field is
	 * used only after ViewUtils.inject.
	 */
	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerTopBar);
		topbar.setTopbarTitle("个人信息");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setOnTopbarRightTextListener(this);
		sp = getSharedPreferences("config", MODE_PRIVATE);

		// This must run before showOldData and the listener calls below; otherwise the EditText
		// fields are still null.
		ViewUtils.inject(this);

		// Local data shows at once. The asynchronous server reply, when it arrives with data,
		// overwrites these fields.
		showOldData();

		if (NetUtils.getNetState(this)) {
			// 根据用户ID读取信息
			readUserInfo();
		}

		infoName.setOnFocusChangeListener(this);
		infoAge.setOnFocusChangeListener(this);
		infoPhone.setOnFocusChangeListener(this);
		infoWeight.setOnFocusChangeListener(this);
		infoHeight.setOnFocusChangeListener(this);
		infoGrade.setOnFocusChangeListener(this);
		// Sex is chosen from a dialog on click rather than checked by pattern, so it has no focus
		// listener.
		infoSex.setOnClickListener(this);

		hideKeyboard();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the six pattern-checked fields reach here. Each case pairs its widget with its
		// regex and hint text.
		switch (v.getId()) {
		case R.id.center_info_name:
			checkoutMethod(hasFocus, infoName, infoNameString, nameCheckCode,
					isInfoName, "请输入1-10位的中文姓名");
			break;
		case R.id.center_info_age:
			checkoutMethod(hasFocus, infoAge, infoAgeString, ageCheckCode,
					isInfoAge, "请输入真实年龄");
			break;
		case R.id.center_info_phone:
			checkoutMethod(hasFocus, infoPhone, infoPhoneString,
					phoneCheckCode, isInfoPhone, "请输入11位的数字电话");
			break;
		case R.id.center_info_weight:
			checkoutMethod(hasFocus, infoWeight, infoWeightString,
					weightCheckCode, isInfoWeight, "请输入2-3位的数字kg体重");
			break;
		case R.id.center_info_height:
			checkoutMethod(hasFocus, infoHeight, infoHeightString,
					heightCheckCode, isInfoHeight, "请输入2-3位的数字cm身高");
			break;
		case R.id.center_info_grade:
			checkoutMethod(hasFocus, infoGrade, infoGradeString,
					gradeCheckCode, isInfoGrade, "请输入A-E正确的等级信息");
			break;
		}

	}

	private void checkoutMethod(boolean hasFocus, EditText et, String etText,
			String etCheckCode, boolean isInfo, String msg) {
		// The text is read from the widget itself and trimmed, so " 25 " passes the age check. The
		// check runs only when focus leaves the field.
		String s = et.getText().toString().trim();
		if (!hasFocus) {
			if (!s.matches(etCheckCode)) {

				MyToast.show(this, msg, Toast.LENGTH_SHORT);

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.center_info_sex:
			final String[] items = new String[] { "男", "女", "保密" };
			// The dialog opens with index 0 preselected. Tapping an item writes items[item] into
			// the field and closes the dialog, so the field holds the Chinese label.
			new AlertDialog.Builder(this).setTitle("请选择性别")
					.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							infoSex.setText(items[item]);
							dialog.cancel();
						}
					}).show();

			break;

		}

	}

	/**
	 * 点击布局空白处时隐藏软键盘
	 */
	private void hideKeyboard() {
		// A click on the blank root layout hides the soft keyboard, using the window token of the
		// clicked view.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_center_info);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			}
		});
	}

	/**
	 * The POST runs asynchronously. The form is filled later, from onSuccess through handData, not
	 * from the object this method returns.
	 */
	private UserInfo readUserInfo() {
		final UserInfo userInfo = new UserInfo();
		RequestParams params = new RequestParams();
		// When no u_id is stored, the literal default is sent instead.
		params.addBodyParameter("U_ID", sp.getString("u_id", "123456789"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
				+ ContextUtils.queryUserInfo, params,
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

						try {
							JSONObject requestResult = new JSONObject(
									responseInfo.result);
							// "person" selects the outcome. 0 clears the stored UUID, 1 stores the
							// UUID and fills the form, and 2 shows a failure toast. Any other
							// number does nothing.
							switch (Integer.valueOf(requestResult
									.getString("person"))) {
							case 0:
								saveUuid("");
								MyToast.show(CenteUserInfoActivity.this,
										"用户没有数据", Toast.LENGTH_LONG);

								break;
							case 1:
								saveUuid(requestResult.getString("UUID"));
								MyToast.show(CenteUserInfoActivity.this,
										"用户拥有数据", Toast.LENGTH_LONG);
								userInfo.setHeight(requestResult
										.getString("HEIGHT"));
								userInfo.setHphoto(requestResult
										.getString("HPHOTO"));
								userInfo.setName(requestResult.getString("NAME"));
								userInfo.setSex(requestResult.getString("SEX"));
								userInfo.setUid(requestResult.getString("UID"));
								userInfo.setUuid(requestResult.getString("UUID"));
								userInfo.setWeight(requestResult
										.getString("WEIGHT"));
								userInfo.setAddr(requestResult.getString("addr"));
								userInfo.setAge(requestResult.getString("age"));
								// The phone comes from the stored "username", not from the
								// response.
								userInfo.setPhone(sp.getString("username", ""));
								handData(userInfo);

								break;
							case 2:
								MyToast.show(CenteUserInfoActivity.this,
										"查询失败/系统异常", Toast.LENGTH_LONG);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// commit writes synchronously. An empty UUID later makes a successful upload
					// insert a local row instead of updating one.
					private void saveUuid(String uuid) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("UUID", uuid);
						editor.commit();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyToast.show(CenteUserInfoActivity.this, "联网失败",
								Toast.LENGTH_SHORT);
					}
				});

		return userInfo;
	}

	/**
	 * 更新数据
	 * 
	 * @param userInfo
	 */
	private void handData(UserInfo userInfo) {
		// The values come from the server reply and replace whatever showOldData put in the
		// fields.
		infoName.setText(userInfo.getName());
		infoAge.setText(userInfo.getAge());

		// The server codes "m" and "w" become the dialog labels. Any other code leaves the sex
		// field as it was.
		if ("m".equals(userInfo.getSex())) {
			infoSex.setText("男");
		} else if ("w".equals(userInfo.getSex())) {
			infoSex.setText("女");
		}

		infoPhone.setText(userInfo.getPhone());

		infoAddress.setText(userInfo.getAddr());

		infoWeight.setText(userInfo.getWeight());

		infoHeight.setText(userInfo.getHeight());

		infoGrade.setText("A");

	}

	@Override
	public void onTopbarRightTextSelected() {
		infoAddressString = infoAddress.getText().toString().trim();
		infoSexString = infoSex.getText().toString().trim();
		infoNameString = infoName.getText().toString().trim();
		infoAgeString = infoAge.getText().toString().trim();
		infoPhoneString = infoPhone.getText().toString().trim();
		infoWeightString = infoWeight.getText().toString().trim();
		infoHeightString = infoHeight.getText().toString().trim();
		infoGradeString = infoGrade.getText().toString().trim();

		// Each flag is recomputed on every submit, so a field fixed since the last attempt clears
		// its flag.
		if (!infoNameString.matches(nameCheckCode)) {
			isInfoName = true;
		} else {
			isInfoName = false;
		}

		if (!infoAgeString.matches(ageCheckCode)) {
			isInfoAge = true;
		} else {
			isInfoAge = false;
		}
		if (!infoPhoneString.matches(phoneCheckCode)) {
			isInfoPhone = true;
		} else {
			isInfoPhone = false;
		}

		if (!infoWeightString.matches(weightCheckCode)) {
			isInfoWeight = true;
		} else {
			isInfoWeight = false;
		}

		if (!infoHeightString.matches(heightCheckCode)) {
			isInfoHeight = true;
		} else {
			isInfoHeight = false;
		}

		if (!infoGradeString.matches(gradeCheckCode)) {
			isInfoGrade = true;
		} else {
			isInfoGrade = false;
		}

		// Only the first failing field is reported, in the order name, age, phone, weight, height,
		// grade. The upload starts only when all six pass.
		if (isInfoName) {
			MyToast.show(this, "请输入1-10位的中文姓名", Toast.LENGTH_SHORT);
		} else {
			if (isInfoAge) {
				MyToast.show(this, "请输入1-3位的数字年龄", Toast.LENGTH_SHORT);
			} else {
				if (isInfoPhone) {
					MyToast.show(this, "请输入11位的数字电话", Toast.LENGTH_SHORT);
				} else {
					if (isInfoWeight) {
						MyToast.show(this, "请输入2-3位的数字kg体重",
								Toast.LENGTH_SHORT);
					} else {
						if (isInfoHeight) {
							MyToast.show(this, "请输入2-3位的数字cm身高",
									Toast.LENGTH_SHORT);
						} else {
							if (isInfoGrade) {
								MyToast.show(this, "请输入A-E正确的等级信息",
										Toast.LENGTH_SHORT);
							} else {
								connectionWeb();
							}
						}
					}

				}
			}
		}
	}

	/**
	 * The UUID is empty when none is stored, and HPHOTO is always sent empty. Address is sent
	 * unchecked.
	 */
	private void connectionWeb() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UUID", sp.getString("UUID", ""));
		params.addBodyParameter("UID", sp.getString("u_id", "123456789"));
		params.addBodyParameter("HPHOTO", "");
		params.addBodyParameter("NAME", infoNameString);
		// The label maps back to "m" or "w". Any other value, such as the third dialog option,
		// sends no SEX parameter at all.
		if ("男".equals(infoSexString)) {
			params.addBodyParameter("SEX", "m");
		} else {
			if ("女".equals(infoSexString)) {
				params.addBodyParameter("SEX", "w");
			}
		}
		params.addBodyParameter("HEIGHT", infoHeightString);
		params.addBodyParameter("WEIGHT", infoWeightString);
		params.addBodyParameter("age", infoAgeString);
		params.addBodyParameter("addr", infoAddressString);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
				+ ContextUtils.uploadUserInfo, params,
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

						try {
							JSONObject requestresult = new JSONObject(
									responseInfo.result);
							switch (Integer.valueOf(requestresult
									.getString("result"))) {
							case 0:
								MyToast.show(CenteUserInfoActivity.this, "上传失败",
										Toast.LENGTH_SHORT);
								break;
							case 1:
								MyToast.show(CenteUserInfoActivity.this, "提交成功",
										Toast.LENGTH_SHORT);

								// The UUID stored by the last query decides the local write. An
								// empty value means a new row is inserted, and otherwise the
								// existing row is updated.
								if ("".equals(sp.getString("UUID", ""))) {
									saveAddData();
								} else {
									saveUpdateData();
								}

								break;
							case 2:
								MyToast.show(CenteUserInfoActivity.this,
										"请求异常失败", Toast.LENGTH_SHORT);
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyToast.show(CenteUserInfoActivity.this, "联网失败",
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * The row is built from the String fields captured at submit. Sex is stored as the Chinese
	 * label and grade always as "A". The screen closes afterwards.
	 */
	private void saveAddData() {
		UserInfoTestDB userInfoTestDB = new UserInfoTestDB(this);
		UserInfo userInfo = new UserInfo();
		userInfo.setUuid(sp.getString("UUID", ""));
		userInfo.setUid(sp.getString("u_id", "123456789"));
		userInfo.setHphoto("");
		userInfo.setName(infoNameString);
		userInfo.setSex(infoSexString);
		userInfo.setPhone(sp.getString("username", ""));
		userInfo.setBirthday("");
		userInfo.setHeight(infoHeightString);
		userInfo.setWeight(infoWeightString);
		userInfo.setAge(infoAgeString);
		userInfo.setAddr(infoAddressString);
		userInfo.setGrade("A");
		userInfoTestDB.insertUserInfo(userInfo);
		MyToast.show(this, "详细信息添加成功", Toast.LENGTH_SHORT);
		finish();
	}

	/**
	 * It builds the same row as saveAddData, but updates the record selected by u_id instead of
	 * inserting one.
	 */
	private void saveUpdateData() {
		UserInfoTestDB userInfoTestDB = new UserInfoTestDB(this);
		UserInfo userInfo = new UserInfo();
		userInfo.setUuid(sp.getString("UUID", ""));
		userInfo.setUid(sp.getString("u_id", "123456789"));
		userInfo.setHphoto("");
		userInfo.setName(infoNameString);
		userInfo.setSex(infoSexString);
		userInfo.setPhone(sp.getString("username", ""));
		userInfo.setBirthday("");
		userInfo.setHeight(infoHeightString);
		userInfo.setWeight(infoWeightString);
		userInfo.setAge(infoAgeString);
		userInfo.setAddr(infoAddressString);
		userInfo.setGrade("A");
		userInfoTestDB.updateUserInfo(sp.getString("u_id", "123456789"),
				userInfo);
		MyToast.show(this, "详细信息修改成功", Toast.LENGTH_SHORT);
		finish();
	}

	/**
	 * Only the first row returned is shown. Sex is copied as stored, which is the label saved by
	 * saveAddData or saveUpdateData.
	 */
	private void showOldData() {
		UserInfoTestDB userInfoTestDB = new UserInfoTestDB(this);
		ArrayList<UserInfo> userInfo = userInfoTestDB.getUserInfo();
		if (userInfo.size() > 0) {
			infoName.setText(userInfo.get(0).getName());
			infoAge.setText(userInfo.get(0).getAge());
			infoSex.setText(userInfo.get(0).getSex());
			infoPhone.setText(userInfo.get(0).getPhone());
			infoAddress.setText(userInfo.get(0).getAddr());
			infoWeight.setText(userInfo.get(0).getWeight());
			infoHeight.setText(userInfo.get(0).getHeight());
			infoGrade.setText("A");
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
