/*
 * Runs phone-number registration: the user picks a gender, enters age, phone, SMS code and
 * password, and can request the code first. Focus listeners toast format errors when the phone or
 * password field loses focus. register re-reads and re-checks all four text fields before
 * connRegist posts them. Both network calls run the HTTP post on a new thread and switch back with
 * runOnUiThread to show toasts or, on success, open LoginActivity; sex, age, phone, pswCode and
 * psw are written on the UI thread and read by those worker threads.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.widgets.CustomTopBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 *
 */
public class RegistActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,View.OnClickListener{
	//选择性别
	private ImageView selectMan;
	private ImageView selectMen;
	/**
	 * Defaults to "m", so a user who never taps a gender image is sent as male; onClick switches
	 * it between "m" and "w".
	 */
	private String sex="m";
	private EditText selectAge;//年龄
	private String age;
	private EditText phoneNum;
	private String phone;
	private EditText pswCodeNum;		//短信验证码
	private String pswCode;
	private EditText password;			//密码
	private String psw;
	//验证号码格式是否正确
	private boolean isPhoneNum=false;
	/**
	 * Both flags are true when the last check failed its pattern, not when the input is valid;
	 * register reads ispassword to decide whether to block.
	 */
	private boolean ispassword=false;
	//验证手机号码
    private String phoneCheckCode = "^1[3|4|5|7|8]\\d{9}$";
    //验证密码
    private String pswCheckCode = "^[a-zA-Z_0-9]{6,16}$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		init();
		
	}

	private void init() {
		CustomTopBar topbar=(CustomTopBar) findViewById(R.id.registTopBar);
		topbar.setTopbarTitle("注册");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		//性别选择
		selectMan=(ImageView) findViewById(R.id.regist_select_man);
		selectMan.setOnClickListener(this);
		selectMen=(ImageView) findViewById(R.id.regist_select_men);
		selectMen.setOnClickListener(this);
		selectAge=(EditText) findViewById(R.id.regist_select_Age);
		phoneNum=(EditText) findViewById(R.id.et_phoneNum);
		pswCodeNum=(EditText) findViewById(R.id.et_pswCodeNum);
		password=(EditText) findViewById(R.id.et_password);
		//软键盘
		selectAge.setCursorVisible(false);
		hideKeyboard();//隐藏键盘
		checkOut();//数据有效性判断
		//发送验证码
		TextView sendPswCode=(TextView) findViewById(R.id.tv_sendPswCode);
		sendPswCode.setOnClickListener(this);
		Button btn_register=(Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
	}
/*通过点击事件,选择性别，选择注册,发送验证码*/
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.regist_select_man://男
			// Each gender choice swaps both images' backgrounds and restyles the age field, so
			// only one image shows as selected.
			selectMan.setBackgroundResource(R.drawable.regist_man_yes);
			selectMen.setBackgroundResource(R.drawable.regist_men);
			selectAge.setBackgroundResource(R.drawable.regist_man_age);
			sex="m";
			break;
		case R.id.regist_select_men://女
			selectMen.setBackgroundResource(R.drawable.regist_men_yes);
			selectMan.setBackgroundResource(R.drawable.regist_man);
			selectAge.setBackgroundResource(R.drawable.regist_men_age);
			sex="w";
			break;
		case R.id.tv_sendPswCode :		//发送验证码
			sendPswCode();
			break;
		case R.id.btn_register:			//注册
			register();
			break;
		default:break;
		}
	}
	
	
	/**
	 * 点击其他地方隐藏软键盘
	 */
	private void hideKeyboard(){
		LinearLayout ll=(LinearLayout) findViewById(R.id.ll_regist);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the root layout hides the soft keyboard using the tapped view's window
				// token; flags 0 add no extra conditions.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}});
	}
	/**
	 * 验证数据有效性
	 */
	private void checkOut(){
		phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override     
            public void onFocusChange(View v, boolean hasFocus) {     
                // The value is read on every focus change but checked only when focus leaves the
                // field, so no toast appears while typing.
                phone=phoneNum.getText().toString().trim();
                if (!hasFocus) {
					// phoneCheckCode requires exactly 11 characters: '1', one character from the
					// bracket class, then nine digits; for example 13812345678 matches and a
					// 10-digit entry fails.
					if (!phone.matches(phoneCheckCode)) {
						isPhoneNum=true;
						MyToast.show(RegistActivity.this, "请输入11位电话号码", Toast.LENGTH_SHORT);
					} else {
						isPhoneNum=false;
					}
				}
			}
		});
		//确判密码 
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override     
            public void onFocusChange(View v, boolean hasFocus) {     
                psw=password.getText().toString().trim();
                if (!hasFocus) {
					// pswCheckCode accepts 6 to 16 letters, digits or underscores: "abc_12"
					// passes, while "abc12" (5 characters) and "abc-123" fail.
					if (!psw.matches(pswCheckCode)) {
						ispassword=true;
						MyToast.show(RegistActivity.this, "请输入6-16位字母数字下划线密码", Toast.LENGTH_SHORT);
					} else {
						ispassword=false;
					}
				}
			}
		});
	}
	
	/**
	 * 注册
	 */
	private void register(){
			age=selectAge.getText().toString().trim();
			phone=phoneNum.getText().toString().trim();
			pswCode=pswCodeNum.getText().toString().trim();
			psw=password.getText().toString().trim();
			//电话判断
			if (!phone.matches(phoneCheckCode)) {
				isPhoneNum=true;
			} else {
				isPhoneNum=false;
			}
			//密码判断
			if (!psw.matches(pswCheckCode)) {
				ispassword=true;
			} else {
				ispassword=false;
			}
			
			
			// An empty age is caught first, so Integer.valueOf is never given an empty string; a
			// number is accepted when 0 <= age < 120, so 119 passes and 120 reaches the final else
			// with the same toast.
			if ("".equals(age)) {
				MyToast.show(RegistActivity.this, "请输入正确年龄段", Toast.LENGTH_SHORT);
			}else if (!("".equals(age))&&Integer.valueOf(age)>=0&&Integer.valueOf(age)<120) {
				// Checks run in the order phone, SMS code, password, and only the first failure is
				// toasted; the phone is re-read from the field rather than taken from isPhoneNum.
				if (!(phoneNum.getText().toString().trim()).matches(phoneCheckCode)) {
					MyToast.show(RegistActivity.this, "请输入11位电话号码电话输入不正确", Toast.LENGTH_SHORT);
				}else if (TextUtils.isEmpty(pswCode)) {
					MyToast.show(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
				}else if (ispassword) {
					MyToast.show(RegistActivity.this, "请输入6-16位字母数字下划线密码", Toast.LENGTH_SHORT);
				}else {
					connRegist();//发送请求
				}
				
			} else {
				MyToast.show(RegistActivity.this, "请输入正确年龄段", Toast.LENGTH_SHORT);
			}
	}
	
	/**
	 * 使用HttpClient连接
	 */
	private void connRegist() {
		// The post runs off the main thread because the network call blocks; the worker reads the
		// fields that register set just before.
		new Thread(new Runnable(){

			@Override
			public void run() {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>(); 
				parameters.add(new BasicNameValuePair("SEX",sex)); 
				parameters.add(new BasicNameValuePair("age", age+"")); 
				parameters.add(new BasicNameValuePair("phone",phone)); 
				parameters.add(new BasicNameValuePair("token",pswCode)); 
				parameters.add(new BasicNameValuePair("password",psw)); 
				// NetUtils封装的方法
				String result=NetUtils.doPostOfHttpClientOne(ContextUtils.registerUrl, parameters,"u_id");
				// Toasts and activity navigation must happen on the main thread, so the reply is
				// handled there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (result==null) {
							MyToast.show(RegistActivity.this, "网络异常", Toast.LENGTH_SHORT);
						}else {
							// A reply equal to the submitted phone number means success. Other
							// replies are parsed as numbers: 0 means the user exists, 1 a wrong
							// SMS code and 2 a failed request, and any other number shows nothing.
							if (phone.equals(result)) {
								MyToast.show(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT);
								RegistSuccess();//成功跳转界面
							}else if (Long.valueOf(result)==0) {
								MyToast.show(RegistActivity.this, "用户已经存在", Toast.LENGTH_SHORT);				//用户已经注册，请使用新手机号注册
							}else if (Long.valueOf(result)==1) {
								MyToast.show(RegistActivity.this, "验证码错误", Toast.LENGTH_SHORT);
							}else if (Long.valueOf(result)==2) {
								MyToast.show(RegistActivity.this, "请求异常失败", Toast.LENGTH_SHORT);
							}
						}
					}
				});
				
				
			}}).start();
			
	}
	
	private void sendPswCode() {
		phone=phoneNum.getText().toString().trim();
		// The phone is validated before any thread starts, so a bad number sends no request.
		if (!phone.matches(phoneCheckCode)) {
			MyToast.show(RegistActivity.this, "请输入11位电话号码", Toast.LENGTH_SHORT);
			return;
		}
		new Thread(new Runnable(){

			@Override
			public void run() {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>(); 
				parameters.add(new BasicNameValuePair("phone",phone)); 
				String result=NetUtils.doPostOfHttpClientOne(ContextUtils.HOST_NAME + ContextUtils.sendCodeUrl, parameters,"result");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (result==null) {
							MyToast.show(RegistActivity.this, "网络异常", Toast.LENGTH_SHORT);
						}else if ("1".equals(result)) {
							MyToast.show(RegistActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
						}else {
							MyToast.show(RegistActivity.this, "验证码发送失败", Toast.LENGTH_SHORT);
						}
					}
				});
			}}).start();
	}
	
/*注册成功*/
	private void RegistSuccess() {
		Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the task,
		// and finish also removes this screen, so Back from login does not return to registration.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	
/*返回*/
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns false without passing the event to
		// super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
