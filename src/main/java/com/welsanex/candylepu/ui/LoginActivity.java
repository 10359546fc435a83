/*
 * Signs a user in with a phone number and password, then downloads their blood test records into
 * the local database. Both inputs are checked against patterns when a field loses focus and again
 * when the login button is pressed. If the preferences already record a login, the screen jumps
 * straight to the main screen. Otherwise a background thread posts the credentials and hands the
 * result back to the UI thread. On success the flag, id and name are stored, a sync thread starts,
 * and the main screen opens. The sync fetches a date span and replaces the user's synced rows for
 * that span.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.IntentUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
@SuppressLint("SimpleDateFormat")
public class LoginActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,View.OnClickListener {
	@ViewInject(R.id.et_login_username) private EditText et_username;
	@ViewInject(R.id.et_login_password) private EditText et_password;
	@ViewInject(R.id.login_login_button) private Button loginButton;
	@ViewInject(R.id.login_regist_button) private TextView registButton;
	@ViewInject(R.id.login_psw_button) private TextView pswButton;
	
	/**
	 * Preferences file "config", holding the loginSuccess flag, u_id and username that
	 * LoginSuccess writes and Login reads.
	 */
	private SharedPreferences sp;
	private String username;
	private String password;
	/**
	 * Both flags are set to true when the matching input fails its pattern, and to false when it
	 * passes; Login reads them in that sense.
	 */
	private boolean isPhoneNum=false;
	private boolean ispassword=false;
	/**
	 * Eleven characters: a 1, then one character from the bracketed set, then nine digits. For
	 * example, 13812345678 matches, while a ten-digit number fails.
	 */
	private String phoneCheckCode="^1[3|4|5|7|8]\\d{9}$";   
	/**
	 * Six to sixteen letters, digits or underscores: abc_12 passes, while abc12 (five characters)
	 * and abc-123 fail.
	 */
	private String pswCheckCode="^[a-zA-Z_0-9]{6,16}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}
	//初始化
	private void init(){
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.loginTopBar);
		topbar.setTopbarTitle("登录");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		sp = getSharedPreferences("config",MODE_PRIVATE);
		// Injection fills the annotated fields from the layout set above. It must run before
		// checkOut and the listener calls below, which use those fields.
		ViewUtils.inject(this);	
		hideKeyboard();
		checkOut();
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		pswButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int rid = v.getId();
		switch (rid) {
		case R.id.login_login_button:
			Login();
			break;
		case R.id.login_psw_button:
			// The password button only shows a toast; no screen is opened.
			MyToast.show(LoginActivity.this, "找回密码", Toast.LENGTH_LONG);
			break;
		case R.id.login_regist_button:
			Intent intentRegist = new Intent(this, RegistActivity.class);   
		    startActivity(intentRegist);
			break;
		default:
			break;
		}
	}
	
	//当点击输入框外部时隐藏软键盘
	private void hideKeyboard() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_login);
		// Tapping the root layout outside the fields hides the soft keyboard, using the tapped
		// view's window token to find the owning window.
		ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		});
	}
	//登录信息预判断
	private void checkOut(){
		// These listeners give early feedback only when a field loses focus. Login recomputes both
		// flags from the current text, so values set here never decide a login on their own.
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				username=et_username.getText().toString().trim();
				if(!hasFocus){
					if(!username.matches(phoneCheckCode)){  
				    	isPhoneNum=true;  
					    MyToast.show(LoginActivity.this,"请输入11位电话号码", Toast.LENGTH_SHORT);  
					  }else{
						  isPhoneNum=false;
					  }
				}
			}
		});
		
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				password=et_password.getText().toString().trim();
				if(!hasFocus){
					if(!password.matches(pswCheckCode)){
						ispassword=true;
						 MyToast.show(LoginActivity.this,"请输入6-16位字母数字下划线密码", Toast.LENGTH_SHORT); 
					}else{
						ispassword=false;
					}
				}
			}
		});	
	}
	//登录判断
	private void Login(){
		// Text is trimmed before matching, so leading or trailing spaces neither fail the patterns
		// nor reach the server.
		username=et_username.getText().toString().trim();
		password=et_password.getText().toString().trim();
		if(!username.matches(phoneCheckCode)){  
	    	isPhoneNum=true;  
		  }else{
			  isPhoneNum=false;
		  }
		if(!password.matches(pswCheckCode)){
			ispassword=true;	 
		}else{
			ispassword=false;
		}
		if(isPhoneNum){
			 MyToast.show(this,"请输入11位电话号码", Toast.LENGTH_SHORT);  
		}else if(ispassword){
			MyToast.show(this,"请输入6-16位字母数字下划线密码", Toast.LENGTH_SHORT); 
		}else{
			// The default 123456789 comes back when no u_id is stored and is treated like an empty
			// id. A network login therefore happens unless the flag is true and a different,
			// non-empty id was saved.
			String uid = sp.getString("u_id", "123456789");
			if(!sp.getBoolean("loginSuccess", false) || TextUtils.isEmpty(uid) || "123456789".equals(uid)){
				connLogin();
			}else{
				MyToast.show(this, "您已登录成功,无需重复登录", Toast.LENGTH_LONG);
				IntentUtils.IntentAction(this, MainCenterActivity.class);
				finish();
			}
		}
	}
	//登录判断
	private void connLogin(){
		// 创建线程进行网络通信
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request is built on a new thread from the username and password that Login
				// just set. The returned list is read by position, in the order of the key array:
				// result code, user name, id.
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("userName", username));
				parameters.add(new BasicNameValuePair("password", password));
				//调用网络访问方法
 				final List<String> listResult = 
 						NetUtils.doPostOfHttpClientAll(ContextUtils.loginUrl, parameters, new String[]{"result","username","u_id"});
 				// 通过runOnUiThread执行主线程
 				LoginActivity.this.runOnUiThread(new Runnable() {
 					@Override
 					public void run() {
 						// A null list is shown as a network failure. Otherwise result codes 0 to 3
 						// each map to one outcome, and any other code shows nothing.
 						if(listResult==null){
 							MyToast.show(LoginActivity.this, "网络异常", Toast.LENGTH_LONG);
 						}else{
 							String result=listResult.get(0);
 	 						switch (Integer.valueOf(result)) {
 														case 0:
 																MyToast.show(LoginActivity.this, "用户名密码错误", Toast.LENGTH_LONG);
 															break;
 														case 1:
 															String usernameStr=listResult.get(1);
 															String u_id=listResult.get(2);
 																LoginSuccess(usernameStr,u_id);
 															break;
 														case 2:
 																MyToast.show(LoginActivity.this, "用户名密码不能为空", Toast.LENGTH_LONG);
 															break;
 														case 3:
 																MyToast.show(LoginActivity.this, "异常失败", Toast.LENGTH_LONG);
 															break;
 											  }							
 										}
	 							
	 						}
	 				});
				}
			}).start();
	}
	
	//登陆成功
	private void LoginSuccess(String usernameStr, final String u_id){
		MyToast.show(LoginActivity.this, "登录成功", Toast.LENGTH_LONG);
		// commit writes synchronously, so the flag and id are stored before the main screen
		// starts; a later Login call then takes the already-logged-in branch.
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("loginSuccess", true);
		editor.putString("u_id", u_id);
		editor.putString("username", usernameStr);
		editor.commit();
		// The sync thread is not waited on, so finish() below closes this screen while the request
		// may still be running.
		new Thread(new Runnable() {// 开启线程同步血糖数据
			public void run() {
				cloudBloodData(u_id);
			}
		}).start();
		Intent intent = new Intent(this,MainCenterActivity.class); 
		// CLEAR_TOP closes any activities above an existing MainCenterActivity in the task instead
		// of stacking a new one on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	//同步血糖
	private void cloudBloodData(final String u_id){
		final List<BloodTest> bloodTests = new ArrayList<BloodTest>();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", u_id);
		// Both bounds are day strings from DateUtil, the first from its midnight, the last to its end.
		final String startTime = DateUtil.getCurrentMonth(-6), endTime = DateUtil.getCurrentMonthLastDay(0);
		// A bound D is sent as "D 00:00:00" for the start and "D 23:59:59" for the end, so both
		// whole days fall inside the query; saveData receives the bare strings.
		params.addBodyParameter("startTime", startTime + " " + "00:00:00");
		params.addBodyParameter("endTime", endTime + " " + "23:59:59");
		HttpUtils http = new HttpUtils();
		// xUtils sends the request asynchronously and reports through the callback below; the
		// empty onStart and onLoading track no progress.
		http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME + ContextUtils.queryBloodUrl, 
			params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
	
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
	
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println(responseInfo.result);
					try {
						// A JSONException anywhere, including a missing field in one record, skips
						// the rest of this handler, so no rows are deleted or inserted.
						JSONObject requestResult = new JSONObject(responseInfo.result);
						// Code 0 shows an error toast, code 1 converts and saves the list, and any
						// other code does nothing.
						switch (Integer.valueOf(requestResult.getString("result"))) {
							case 0:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MyToast.show(LoginActivity.this, "同步数据错误", Toast.LENGTH_SHORT);
									}
								});
								break;
							case 1:
								JSONArray jsonArray = requestResult.getJSONArray("list");
								for (int i=0; i<jsonArray.length(); ++i) {
									JSONObject bloodObject = (JSONObject)jsonArray.get(i);
									BloodTest bloodTest = new BloodTest();
									bloodTest.setUid(bloodObject.getString("u_id"));
									// Downloaded rows are marked with 1, the same value saveData
									// passes as the first argument of delete.
									bloodTest.setSync(1);
									// testdate is read as year-month-day, a literal T, then time.
									// If it cannot be parsed, the record keeps the current time
									// from new Date().
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
									String testDate = bloodObject.getString("testdate");
									Date date = new Date();
									try {
										date= sdf.parse(testDate);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									// The single parsed instant is split into four stored forms:
									// full day, year-month, day of month as a number, and time. A
									// day text of 07 is stored as 7.
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
									bloodTest.setDate(format.format(date));
									SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM");
									bloodTest.setDateMonth(format1.format(date));
									SimpleDateFormat format2 = new SimpleDateFormat("dd");
									bloodTest.setDay(Integer.valueOf(format2.format(date)));
									SimpleDateFormat format3 = new SimpleDateFormat("HH:mm:ss");
									bloodTest.setTime(format3.format(date));
									
									bloodTest.setBloodValue(bloodObject.getString("testdata"));
									bloodTest.setMeal(bloodObject.getInt("state"));
									bloodTest.setDrug(bloodObject.getString("medicine"));
									bloodTest.setFruit(bloodObject.getString("fruit"));
									bloodTest.setWine(bloodObject.getString("wine"));
									bloodTest.setFood(bloodObject.getString("food"));
									bloodTests.add(bloodTest);
								}
								saveData(bloodTests, u_id, startTime, endTime);
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request only shows a toast; local data is left unchanged.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyToast.show(LoginActivity.this, "联网失败", Toast.LENGTH_SHORT);
						}
					});
				}
	    });
	}
	/**
	 * 数据库保存血糖数据
	 * @param bloodTests
	 */
	private void saveData(List<BloodTest> bloodTests, String u_id, String startTime, String endTime){
		// Called from onSuccess only after the whole list has converted; the toast is posted
		// through runOnUiThread.
		BloodTestDB bloodTestDB = new BloodTestDB(this);
		// The user's synced rows of the span fetched are deleted before the downloaded list is
		// inserted. An empty list leaves nothing inserted afterwards.
		bloodTestDB.delete(1, u_id, startTime, endTime);
		bloodTestDB.insertBloodDataAll(bloodTests);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyToast.show(LoginActivity.this, "数据同步成功", Toast.LENGTH_SHORT);
			}
		});
		
	}
	//返回
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean operateSuccess;
		// Back finishes this screen directly and returns false; every other key goes to the
		// default Activity handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			operateSuccess = false;
		} else {
			operateSuccess = super.onKeyDown(keyCode, event);
		}
		return operateSuccess;
	}
	
}
