/*
 * Shows today's blood-sugar statistics and advice, and lets a signed-in user push them to friends.
 * onCreate reads an optional reading and meal state from the Intent. init then collects today's
 * readings, from MyApplication.bloodTests for a guest or from BloodTestDB for a signed-in user,
 * and showData fills the views and sets the static contextString. The friend, push and share
 * handlers reuse bloodListUid, bloodIntent, bloodDB and contextString to build a POST request, SMS
 * text or share text, so they depend on init having run. A user counts as signed in only when
 * loginSuccess is true and u_id is neither empty nor the default "123456789".
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welsanex.candylepu.MyApplication;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.db.dao.RecordAppPersonTestDB;
import com.welsanex.candylepu.db.dao.RecordPhonePersonTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.model.CenterAppFriend;
import com.welsanex.candylepu.model.CenterPhoneFriend;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.DpPxUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodAnalysisActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,
	View.OnClickListener, CustomTopBar.OnTopbarRightTextListener {
	
	
	@ViewInject(R.id.blood_value_height)//最高值
	private TextView bloodHeight;
	@ViewInject(R.id.blood_value_count)//测量次数
	private TextView bloodCount;
	@ViewInject(R.id.blood_value_low)//最低值
	private TextView bloodLow;
	
	@ViewInject(R.id.blood_value)//当前血糖值
	private TextView bloodValue;
	@ViewInject(R.id.blood_value_content)//血糖建议
	private TextView bloodContent;
	@ViewInject(R.id.blood_value_friend)//亲友信息
	private Button bloodFriend;
	
	@ViewInject(R.id.blood_value_push)//推送数据
	private Button bloodPush;
	/**
	 * Set once in init; the handlers test this cached value but read loginSuccess fresh from
	 * preferences each time.
	 */
	private String uid;
	private SharedPreferences sp;
	private static String normal_blood = "示例企业成立于1999年，公司主要从事冠状动脉介入医疗器械的研发、生产和销售，是国内高端医疗器械领域能够与国外产品形成强有力竞争的为数较少的企业之一。本应用针对糖尿病患者和高度关注自身健康人群，提供血糖定时监测，方便用户准确知道自己血糖值得高低情况；也可以将自己的血糖测量值分享推送给好友和家人，时刻关注健康";
	private static String low_blood = "血糖值偏低，补充葡萄糖或含葡萄糖食物";
	private static String high_blood = "血糖值偏高，注意运动，改善饮食，保持良好心情";
	private static String disease_blood = "控制饮食，加强体育锻炼，减轻体重，保持良好心情";
	private static String dialog_blood = "非正常血糖值，请核对后进行检测";
	/**
	 * Static, so the advice keeps its value across instances of this activity. showData writes it
	 * only when a reading falls inside one of the meal-state branches; otherwise the earlier
	 * value, or null on first use, is displayed and sent.
	 */
	private static String contextString;
	private double bloodIntent=0;//从Intent传递过来的当前血糖值
	/**
	 * The latest stored reading for today, found in init; 0 means no reading was found.
	 */
	private double bloodDB=0;
	private int meal=-1;//进餐状态0：空腹1餐后2午休前3午休后4晚餐前5晚餐后6睡眠前7餐前
	/**
	 * Filled only on the signed-in path of init; the push, SMS and share paths take max, min and
	 * count from it.
	 */
	private ArrayList<BloodTest> bloodListUid=new ArrayList<BloodTest>();
	private RecordAppPersonTestDB appPersonTestDB;
	private RecordPhonePersonTestDB phonePersonTestDB;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_analysis);
		// Without a "bloodValue" extra this is 0, the value that means nothing was measured.
		bloodIntent=getIntent().getDoubleExtra("bloodValue",0);
		// The default of -1 matches no advice branch in showData unless init replaces it with the
		// meal state of a stored reading.
		meal=getIntent().getIntExtra("meal",-1);
		// init must run after the extras are read because showData uses bloodIntent and meal.
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.bloodAnalysisTopBar);
		topbar.setTopbarTitle("血糖测量分析");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();//将图片设置不可见
		topbar.setRightTextGone();
		sp=getSharedPreferences("config", MODE_PRIVATE);
		uid=sp.getString("u_id", "123456789");
		
		//初始化控件
		ViewUtils.inject(this);
		
		// The day is read in two forms. Guest readings compare the unpadded form with
		// BloodTest.day, while the database query takes the zero-padded form; on the 5th these are
		// "5" and "05".
		String currYearMonth = DateUtil.getCurrentDate("yyyy-MM");
		String currDayPadded = DateUtil.getCurrentDate("dd");
		String currDayUnpadded = DateUtil.getCurrentDate("d");
		// This local reads the same key as the field set above, so both hold the same value during
		// init.
		String uid=sp.getString("u_id", "123456789");		
		boolean loginSuccess = sp.getBoolean("loginSuccess", false);
		//如果未登录，血糖值取当天的最新测量值
		if((!loginSuccess)||TextUtils.isEmpty(uid)||("123456789".equals(uid))){
			ArrayList<BloodTest> bloodListDay = new ArrayList<BloodTest>();
			
			ArrayList<BloodTest> bloodList = MyApplication.bloodTests;
			// Keeps only today's entries and preserves their list order, so the last match is
			// treated as the newest reading.
			for(int i=0;i<bloodList.size();i++){
				//根据日期获取每天的血糖测量列表
				if((currYearMonth.equals(bloodList.get(i).dateMonth)&&
						(currDayUnpadded.equals(bloodList.get(i).day+"")))){
					bloodListDay.add(bloodList.get(i));
				}
			}
			if(bloodListDay.size()!=0)
			{
			// The newest guest reading and its meal state replace any meal state passed in the
			// Intent.
			bloodDB=Double.valueOf(bloodListDay.get(bloodListDay.size()-1).bloodValue);
			meal=bloodListDay.get(bloodListDay.size()-1).meal;//获取最新血糖测量值对应的状态
			}		
			// Runs even with an empty list, which leads to the zero display in showData.
			showData(bloodListDay);
		}else{//如果已登录，血糖值取当天的最新测量值	
			// The signed-in path queries the database by the current year-month, the padded day
			// and the user id.
			bloodListUid=new BloodTestDB(BloodAnalysisActivity.this).getBloodValueDay(currYearMonth, currDayPadded, uid);
			if(bloodListUid.size()!=0)
			{
			// Index 0 is taken as the latest reading, so the ordering returned by getBloodValueDay
			// decides which value is shown.
			bloodDB=Double.valueOf(bloodListUid.get(0).bloodValue);
			meal=bloodListUid.get(0).meal;
			}
			showData(bloodListUid);
		}
		bloodFriend.setOnClickListener(this);
		bloodPush.setOnClickListener(this);

	}

	@SuppressWarnings("deprecation")
	private void showData(ArrayList<BloodTest> list) {
		// With no readings today, the screen shows zeros for the statistics and leaves the advice
		// text unchanged.
		if(list.size()==0){
			// Both the guest and signed-in paths reach this branch when today has no readings.
			this.bloodHeight.setText(0+"");
			this.bloodCount.setText(0+"");
			this.bloodLow.setText(0+"");
			this.bloodValue.setText(0+"");
		}else{
		double db=0;

		// The Intent reading is classified first. If bloodDB is also non-zero, the pass below runs
		// afterwards and overwrites both the displayed value and contextString, using the same
		// meal state.
		if(bloodIntent!=0)
		{
			db=bloodIntent;
			this.bloodValue.setText(db+"");
			// Meal states 0, 2, 4, 6 and 7 use the fasting bands: low is below 3.9, normal is
			// 3.9–6.1, high is up to 7.0, and disease is up to 20.0. States 1, 3 and 5 use the
			// after-meal bands below. Any other meal value, such as -1, leaves contextString untouched.
			if(meal==0||meal==2||meal==4||meal==6||meal==7)
			 {
				// The tests are checked from the top band down. With meal 0, the value 7.0 fails
				// the first test and lands in high, and 0.5 falls through to the recheck message.
				if(db>7.0&&db<=20.0)
				{
					contextString=disease_blood;	
				}
				else if(db>6.1&&db<=7.0)	
				{
					contextString=high_blood;
				}
				else if(db>=1.1&&db<3.9)
				{
					contextString=low_blood;
				}
				else if(db>=3.9&&db<=6.1)
				{
					contextString=normal_blood;
				}
				else if(db<1.1||db>20.0)
				{
					// Values below 1.1 or above 20.0 are not classified; the advice asks the user
					// to verify the reading.
					contextString=dialog_blood;	
				}						
			}
			else if(meal==1||meal==3||meal==5)
			{
				// After-meal bands: low is below 3.9, normal is 3.9–7.8, high is up to 11.1, and
				// disease is up to 25.0. For example, 6.5 is normal here but high under the fasting
				// bands.
				if(db>11.1&&db<=25.0)
				{
					contextString=disease_blood;	
				}
				else if(db>7.8&&db<=11.1)
				{
					contextString=high_blood;
				}
				else if(db>=1.1&&db<3.9)
				{
					contextString=low_blood;
				}
				else if(db>=3.9&&db<=7.8)
				{
					contextString=normal_blood;
				}
				else if(db<1.1||db>25.0)
				{
					contextString=dialog_blood;	
				}					
			}
		}
		
		// Applies the same bands to today's latest stored reading.
		if(bloodDB!=0)
		{
			db=bloodDB;
			this.bloodValue.setText(db+"");
			if(meal==0||meal==2||meal==4||meal==6||meal==7)
			{
				if(db>7.0&&db<=20.0)
				{
					contextString=disease_blood;	
				}
				else if(db>6.1&&db<=7.0)	//空腹偏高
				{
					contextString=high_blood;
				}
				else if(db>=1.1&&db<3.9)  //空腹
				{
					contextString=low_blood;
				}
				else if(db>=3.9&&db<=6.1)
				{
					contextString=normal_blood;
				}
				else if(db<1.1||db>20.0)
				{
					contextString=dialog_blood;	
				}						
			}
			else if(meal==1||meal==3||meal==5)
			{
				if(db>11.1&&db<=25.0)
				{
					contextString=disease_blood;	
				}
				else if(db>7.8&&db<=11.1)
				{
					contextString=high_blood;
				}
				else if(db>=1.1&&db<3.9)
				{
					contextString=low_blood;
				}
				else if(db>=3.9&&db<=7.8)
				{
					contextString=normal_blood;
				}
				else if(db<1.1||db>25.0)
				{
					contextString=dialog_blood;	
				}					
			}
		}
		 // The statistics cover every reading in the list passed in, not only the value shown in
		 // bloodValue.
		 this.bloodHeight.setText(DpPxUtils.ArrayListMax(list)+"");
		 this.bloodCount.setText(list.size()+"");
		 this.bloodLow.setText(DpPxUtils.ArrayListMin(list)+"");
		 this.bloodContent.setText(contextString);
		}	
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.blood_value_friend:
			// Guests see a prompt to log in instead of opening the friend picker.
			if((!sp.getBoolean("loginSuccess", false))||TextUtils.isEmpty(uid)||("123456789".equals(uid)))
			{
				MyToast.show(this, "您现在是试用用户，请先登录", Toast.LENGTH_SHORT);
			}else{
			Intent intent = new Intent(BloodAnalysisActivity.this,CenterFriendActivity.class);			
			// Tells CenterFriendActivity which screen opened it.
			intent.putExtra("select_from", "BloodAnalysisActivity");
			startActivity(intent);
			}
			break;			
		case R.id.blood_value_push:
			if((!sp.getBoolean("loginSuccess", false))||TextUtils.isEmpty(uid)||("123456789".equals(uid)))
			{
				MyToast.show(this, "请您登录后再进行的分享", Toast.LENGTH_SHORT);
			}else {
				sendDataToFriend();
			}
			break;
		default:
			break;
		}
	
		
	}

	private void sendDataToFriend() {
		// Kept in fields so the asynchronous success callback can clear both selection tables.
		appPersonTestDB=new RecordAppPersonTestDB(BloodAnalysisActivity.this);
		phonePersonTestDB=new RecordPhonePersonTestDB(BloodAnalysisActivity.this);
		// With a network connection the data goes to in-app friends through the server; without
		// one it goes by SMS to the selected phone contacts.
		boolean netState = NetUtils.getNetState(BloodAnalysisActivity.this);
		if(netState){
			ArrayList<CenterAppFriend> personAppList = appPersonTestDB.getRecordAppPersons();
			if(personAppList.size()!=0){
				JSONArray appFid = new JSONArray();
				for(int i=0;i<personAppList.size();i++){
					try {
						// Builds the friend ids in list order; the array's JSON text is sent as
						// fList.
						appFid.put(i, personAppList.get(i).getAppFid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				RequestParams params = new RequestParams();
				
				// This check comes after the id array is built, so a selection with no readings
				// today still sends nothing.
				if(bloodListUid.size()==0)
				{
					MyToast.show(BloodAnalysisActivity.this, "没有实际意义的数据", Toast.LENGTH_SHORT);
					return;
				}
				
				params.addBodyParameter("u_id", sp.getString("u_id", "123456789"));
				// Here the Intent reading wins when both are set, whereas showData applies the
				// stored reading last. When both are zero, b_sugar is not added.
				if(bloodIntent!=0)
				{
					params.addBodyParameter("b_sugar",bloodIntent+"");
				}else if(bloodDB!=0)
				{
					params.addBodyParameter("b_sugar",bloodDB+"");
				}
				params.addBodyParameter("max_sugar",DpPxUtils.ArrayListMax(bloodListUid)+"");
				params.addBodyParameter("min_sugar",DpPxUtils.ArrayListMin(bloodListUid)+"");
				params.addBodyParameter("test_num",bloodListUid.size()+"");
				params.addBodyParameter("fList", appFid.toString());
				
				params.addBodyParameter("suggest",contextString);
				HttpUtils http = new HttpUtils();
				// The request runs asynchronously, so this method returns before any callback
				// fires.
				http.send(HttpRequest.HttpMethod.POST, 
						ContextUtils.HOST_NAME+ContextUtils.saveAnalysisUrl, 
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								MyToast.show(BloodAnalysisActivity.this, "联网失败", Toast.LENGTH_SHORT);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								
							}

							@Override
							public void onStart() {
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.result);
								try {
									// The reply is expected as JSON whose "result" holds an
									// integer as text: 0 shows a failure toast, 1 shows success,
									// and any other code shows nothing.
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									String result = jsonObject.getString("result");
									int sendStateCode=Integer.valueOf(result);
									switch (sendStateCode) {
									case 0:
										MyToast.show(BloodAnalysisActivity.this, "消息发送失败", Toast.LENGTH_SHORT);
										break;
									case 1:
										MyToast.show(BloodAnalysisActivity.this, "消息发送成功", Toast.LENGTH_SHORT);
										// A successful push clears both the app and phone
										// selections, so the next send starts with no friends
										// selected.
										appPersonTestDB.deleteAllRecordAppPerson();
										phonePersonTestDB.deleteAllRecordPhonePerson();
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
				});
			}else {
				MyToast.show(BloodAnalysisActivity.this, "没有选择推送的好友", Toast.LENGTH_SHORT);
			}
		}else{
			ArrayList<CenterPhoneFriend> personPhoneList = phonePersonTestDB.getRecordPhonePersons();
			if(personPhoneList.size()==0){
				MyToast.show(BloodAnalysisActivity.this, "没有选择推送的好友", Toast.LENGTH_SHORT);
			} else if (bloodListUid.size()==0) {
				MyToast.show(BloodAnalysisActivity.this, "没有实际意义的数据", Toast.LENGTH_SHORT);
			} else {
				// Stays null when both readings are zero, and string concatenation then writes
				// "null" into the message.
				String b_sugar  = null;
				if(bloodIntent!=0)
				{
					b_sugar=bloodIntent+"";
				}else if(bloodDB!=0)
				{
					b_sugar=bloodDB+"";
				}
				String max_sugar = DpPxUtils.ArrayListMax(bloodListUid)+"";
				String min_sugar = DpPxUtils.ArrayListMin(bloodListUid)+"";
				String test_num = bloodListUid.size()+"";
				String suggest = contextString;
				// The message is built once and sent unchanged to every selected contact.
				String smsContent="普博士提醒您，您的好友："+sp.getString("username", "")+"，本次测量血糖值为：" +b_sugar+
						",当天最高："+max_sugar+",当天最低："+min_sugar+"测量次数："+test_num+",医生建议："+suggest;
				SmsManager smsManager = SmsManager.getDefault();
				for(int i=0;i<personPhoneList.size();i++){
					// Text over 70 characters, the usual limit for one UCS-2 encoded part such as
					// Chinese text, is split with divideMessage and sent part by part.
					if(smsContent.length()>70){
						List<String> texts = smsManager.divideMessage(smsContent);
						for(String text:texts){
							smsManager.sendTextMessage(personPhoneList.get(i).getPhoneFnum(), null, text, null, null);
						}
					}else{
						smsManager.sendTextMessage(personPhoneList.get(i).getPhoneFnum(), null, smsContent, null, null);
					}
				}
			}
		}
	}
	/**
	 * Builds the same text as the SMS path but hands it to the share dialog instead; it requires
	 * sign-in and at least one reading today.
	 */
	@Override
	public void onTopbarRightTextSelected() {
		boolean loginSuccess = sp.getBoolean("loginSuccess", false);
		if(loginSuccess&&(!TextUtils.isEmpty(uid))&&!("123456789".equals(uid))){
			if(bloodListUid.size()==0){
				MyToast.show(BloodAnalysisActivity.this, "没有实际意义的数据", Toast.LENGTH_SHORT);
			} else {
				String b_sugar = null;
				if(bloodIntent!=0)
				{
					b_sugar=bloodIntent+"";
				}else if(bloodDB!=0)
				{
					b_sugar=bloodDB+"";
				}
				String max_sugar = DpPxUtils.ArrayListMax(bloodListUid)+"";
				String min_sugar = DpPxUtils.ArrayListMin(bloodListUid)+"";
				String test_num = bloodListUid.size()+"";
				String suggest = contextString;
				String smsContent="普博士提醒您，您的好友："+sp.getString("username", "")+"，本次测量血糖值为：" +b_sugar+
						",当天最高："+max_sugar+",当天最低："+min_sugar+"测量次数："+test_num+",医生建议："+suggest;
				showShare(smsContent);
			}
		}else{
			MyToast.show(this, "请您登录后再进行的分享", Toast.LENGTH_SHORT);
		}
	}
	private void showShare(String smsContent) {
		// The SDK is initialised before the dialog is built; show opens the platform chooser with
		// the given text, image and links.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.lepu_icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.vendor.example/");
		// text是分享文本
		oks.setText(smsContent);
		//分享网络图片
		oks.setImagePath("http://www.vendor.example/uploads/file/20141111/20141111041129fll.jpg");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.vendor.example/");
		// 启动分享GUI
		oks.show(this);
	}

}
