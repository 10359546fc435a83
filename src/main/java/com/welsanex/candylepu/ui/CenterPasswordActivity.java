/*
 * Changes the logged-in user's password from three fields (current, new, confirmation). Each field
 * is checked against a 6 to 16 character letter, digit or underscore pattern: a warning appears
 * when a field loses focus, and all three are checked again when the top bar's right text is
 * tapped. Only when all pass and the two new entries are equal does connectionWeb POST the stored
 * username with the old and new passwords. The server's numeric result picks a message, and on
 * success updatePswSuccess clears the saved login in the "config" preferences and returns to
 * LoginActivity.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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

@SuppressLint("InlinedApi")
public class CenterPasswordActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener, CustomTopBar.OnTopbarRightTextListener, View.OnFocusChangeListener {
	private SharedPreferences sp;
	@ViewInject(value=R.id.center_psw_pswOld)
	private EditText pswOld;
	@ViewInject(value=R.id.center_psw_pswOne)
	private EditText pswOne;
	@ViewInject(value=R.id.center_psw_pswTwo)
	private EditText pswTwo;

	/**
	 * Anchored, so the whole trimmed text must match: "abc_12" (6 chars) passes, while "abc12" (5
	 * chars) and "abc-123" fail.
	 */
	private String pswCheckCode = "^[a-zA-Z_0-9]{6,16}$";
	
	/**
	 * Each flag is true when its field fails the pattern; they are set only when saving.
	 */
	private boolean ispasswordOld = false, ispasswordOne = false, ispasswordTwo = false;
	/**
	 * Snapshots taken at save time; connectionWeb sends these rather than the live field text.
	 */
	private String pswOldString, pswOneString, pswTwoString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_password);
		init();
	}

	private void init(){
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerTopBar);
		topbar.setTopbarTitle("修改密码");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setOnTopbarRightTextListener(this);
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Injection fills the EditText fields, so it must run before the focus listeners are set
		// on them.
		ViewUtils.inject(this); //xUtils content
		//密码输入框
		pswOld.setOnFocusChangeListener(this);
		pswOne.setOnFocusChangeListener(this);
		pswTwo.setOnFocusChangeListener(this);
		hideKeyboard();
	}
	
	/**
	 *  ==== 输入框监听方法 ====================================================================
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.center_psw_pswOld:
			// Leaving an empty or short field is enough to show the warning; gaining focus never
			// shows one.
			checkoutMethod(hasFocus, pswOld, pswOldString, pswCheckCode, ispasswordOld, "初始密码请输入6-16位字母数字下划线密码");
			break;
		case R.id.center_psw_pswOne:
			checkoutMethod(hasFocus, pswOne, pswOneString, pswCheckCode, ispasswordOne, "新置密码请输入6-16位字母数字下划线密码");
			break;
		case R.id.center_psw_pswTwo:
			checkoutMethod(hasFocus, pswTwo, pswTwoString, pswCheckCode, ispasswordTwo, "确认密码请输入6-16位字母数字下划线密码");
			break;
		default:
			break;
		}
	}
	private void checkoutMethod(boolean hasFocus, EditText et, String etText, String etCheckCode, boolean isInfo, String msg){
		String s = et.getText().toString().trim();
		// Uses the field's current text, so a warning appears only for focus loss with a
		// non-matching value.
		if( (!hasFocus) && (!s.matches(etCheckCode)) ){
			MyToast.show(this, msg, Toast.LENGTH_SHORT);
		}
	}
	
	private void hideKeyboard(){
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_center_psw);
		// Tapping the background layout closes the soft keyboard, using the tapped view's window
		// token.
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) CenterPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		});
	}
	
	/**
	 * ====保存按钮================================================================================
	 */
	@Override
	public void onTopbarRightTextSelected() {
		pswOldString = pswOld.getText().toString().trim();
		pswOneString = pswOne.getText().toString().trim();
		pswTwoString = pswTwo.getText().toString().trim();
		
		if( !(pswOldString.matches(pswCheckCode)) ){
			ispasswordOld = true;
		}else{
			ispasswordOld = false;
		}
		if( !pswOneString.matches(pswCheckCode) ){
			ispasswordOne = true;
		}else{
			ispasswordOne = false;
		}
		if( (!pswTwoString.matches(pswCheckCode)) ){
			ispasswordTwo = true;
		}else{
			ispasswordTwo = false;
		}
		
		// Only the first problem is reported, checked in field order, then the match of the two
		// new entries.
		if(ispasswordOld){
			MyToast.show(this, "初始密码请输入6-16位字母数字下划线密码", Toast.LENGTH_SHORT);
		}else if(ispasswordOne){
			MyToast.show(this, "新置密码请输入6-16位字母数字下划线密码", Toast.LENGTH_SHORT);
		}else if(ispasswordTwo){
			MyToast.show(this, "确认密码请输入6-16位字母数字下划线密码", Toast.LENGTH_SHORT);
		}else if(!pswOneString.equals(pswTwoString)){
			MyToast.show(this, "俩次密码输入不一致请重新输入", Toast.LENGTH_SHORT);
			// A mismatch clears both new-password fields but keeps the current password.
			pswOne.setText("");
			pswTwo.setText("");
		}else{
			//联网修改密码
			connectionWeb();
		}
		
	}
	private void connectionWeb() {
		RequestParams params = new RequestParams();//xUtils content
		params.addBodyParameter("userName",sp.getString("username",""));
		params.addBodyParameter("password",pswOldString);
		params.addBodyParameter("newPassword",pswOneString);
		
		HttpUtils http = new HttpUtils(); //xUtils content
		// The request runs asynchronously; the screen stays usable until a callback arrives.
		http.send(
				HttpRequest.HttpMethod.POST,
				ContextUtils.HOST_NAME + ContextUtils.updatePsw,
			params,
			new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {//调用响应时
					System.out.println(responseInfo.result);
					try {
						JSONObject jb = new JSONObject(responseInfo.result);
						// The result string is read as a number: 0 means wrong username or
						// password, 1 success, 2 a failed request; any other value shows nothing.
						Long flag = Long.valueOf(jb.getString("result"));
						if (flag == 0){//用户名密码错误
							MyToast.show(CenterPasswordActivity.this, "用户名密码错误", Toast.LENGTH_SHORT);
						}else if (flag == 1){
							updatePswSuccess();
						}else if (flag == 2){
							MyToast.show(CenterPasswordActivity.this, "请求异常失败", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, so the user sees no message.
						e.printStackTrace();
					} 
				}
				//请求失败或异常
				@Override
				public void onFailure(HttpException error, String msg) {
					MyToast.show(CenterPasswordActivity.this, "联网失败", Toast.LENGTH_SHORT);
				}
			});
	}
	/**
	 * 修改密码成功 
	 */
	private void updatePswSuccess(){
		MyToast.show(this, "修改成功", Toast.LENGTH_LONG);
		SharedPreferences.Editor edit = sp.edit();
		// Resetting u_id to "123456789" matches the value DataAnalysisActivity treats as not
		// logged in, so the user must sign in again with the new password.
		edit.putBoolean("loginSuccess",false);
		edit.putString("username", "");
		edit.putString("u_id", "123456789");
		edit.commit();
		
		Intent intent = new Intent(CenterPasswordActivity.this, LoginActivity.class);
		// If LoginActivity is already in the task, the activities above it are finished instead of
		// stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent); //回到登陆界面
		finish();
	}
	
	/**
	 * ====返回按钮================================================================================
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	/**
	 * =====物理按键=============================================================================================
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back finishes the screen like the top-bar left button; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
}
