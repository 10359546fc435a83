/*
 * Runs a blood sugar test screen. The user picks a meal period, and a one-second poll then waits
 * until both that choice and an audio link flag are set before it starts the handshake and audio
 * receive objects at full music volume. Incoming messages on mHandler update the prompts, run a
 * ten-second countdown and scan token lists for a frame with a valid checksum. A verified reading
 * is stored locally, and when the saved login state allows it the uid's records are posted on a
 * background thread, with the reply handled on the UI thread. stopTest undoes startTest and
 * reopens meal selection.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.audio.AudioLinkReceiver;
import com.welsanex.candylepu.audio.AudioRecordRx;
import com.welsanex.candylepu.audio.HandShake;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.IntentUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainBloodActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener{

	/**
	 * Set to 0x81 when a test starts and to 0x86 once a frame passes its checksum; being public
	 * and static, it outlives this screen.
	 */
	public static int sendCode = 0x81;
	/**
	 * Seconds left in the countdown, loaded with 10 when the AUDIO_TEST_TIME ticks begin.
	 */
	public int mTestTime;
	/**
	 * Message codes handled by mHandler; this class itself posts only AUDIO_TEST_TIME, from the
	 * countdown timer.
	 */
	public static final int AUDIO_LINK_FAIL = 0;  
	public static final int AUDIO_LINK_SUCCESS = 1;	
	public static final int AUDIO_GET_DATA = 2;	
	public static final int AUDIO_TEST_TIME = 3;
	public static final int AUDIO_GET_DATA_03 = 4;
	public static final int AUDIO_GET_DATA_05 = 5;
	public static final int AUDIO_GET_DATA_07 = 6;
	public static final int AUDIO_GET_DATA_01 = 7;

	/**
	 * True from startTest until stopTest; stopTest uses it to decide whether a saved volume exists
	 * to restore.
	 */
	public static boolean send = false;
	/**
	 * Filled by volumeSetMax; current is the level restored after a test.
	 */
	private static int max,current;  
	private static AudioManager mAudioManager;
	private static HandShake handShake = null;
	private static AudioRecordRx audioRecord = null;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static MainBloodActivity instance = null;
	private AudioLinkReceiver headsetReceiver;
	private static Timer timer ;
    private static Timer timerAudio;
    private static SharedPreferences sp;
	@ViewInject(R.id.blood_test)
	private TextView mTestResult;
	@ViewInject(R.id.blood_healthy)
	private Button mHealthyAnalysis;
	@ViewInject(R.id.blood_test_meal_bg)
	private ImageView mMeal;
	@ViewInject(R.id.blood_meal_before)
	private ImageView mMealBefore;
	@ViewInject(R.id.blood_meal_after)
	private ImageView mMealAfter;
	@ViewInject(R.id.blood_meal_sleep)
	private ImageView mMealSleep;
	/**
	 * Last verified reading, sent to the analysis screen; stays 0 until a frame checks out.
	 */
	private double bloodT = 0;
	private String resultString = "";
	private int checkCode = 0;
	/**
	 * Set once a meal period is chosen; further taps are ignored until stopTest clears it.
	 */
	private boolean isCLICK = false;
	/**
	 * Meal period code, -1 until chosen: before meals gives 0, 2 or 4 and after meals 1, 3 or 5 by
	 * time of day; bedtime gives 6.
	 */
	private int meal = -1;
	/**
	 * Changed only by link messages; the poll will not start a test while it is false.
	 */
	private boolean audioLink = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		init();
	}

	private void init() {

		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.bloodTopBar);
		topbar.setTopbarTitle("血糖测试");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Fills the @ViewInject fields, so it must run before initResume and the listener setup
		// below, which dereference them.
		ViewUtils.inject(this);
		initResume();
		mMealBefore.setOnClickListener(new MyViewOnclicklistener());
		mMealAfter.setOnClickListener(new MyViewOnclicklistener());
		mMealSleep.setOnClickListener(new MyViewOnclicklistener());
		mHealthyAnalysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts as logged in only when the flag is true (a missing flag counts as true
				// here) and u_id is saved and differs from the placeholder default, so a missing
				// u_id always opens the login dialog.
				if(sp.getBoolean("loginSuccess", true)&&
						!TextUtils.isEmpty(sp.getString("u_id", "123456789"))&&
						!"123456789".equals(sp.getString("u_id", "123456789"))
						){
					Intent intent = new Intent(MainBloodActivity.this,BloodAnalysisActivity.class);
					intent.putExtra("bloodValue", bloodT);
					intent.putExtra("meal", meal);
					startActivity(intent);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainBloodActivity.this);
					//设置标题
					builder.setTitle("友好提示：");
					builder.setMessage("用户未登录，请登录查看数据!!!");
					builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IntentUtils.IntentAction(MainBloodActivity.this, LoginActivity.class);
						}
					});
					//"取消"按钮不做处理
					builder.setPositiveButton("取消", null);
					builder.show();
				}
			}
		});
	}

	/**开启定时器 等待音频插入**/
	public void TimerStartAudio() {
		
		// Runs on the timer's own thread once a second; when a meal is chosen and the link is up
		// it calls startTest and cancels its timer.
		TimerTask task = new TimerTask() {
			public void run() {
				if(meal!=-1&&audioLink){
					startTest();
					TimerStopAudio();
				}
			}
		};
		// A daemon timer; the field is overwritten on each call, so TimerStopAudio reaches only
		// the latest one.
		timerAudio = new Timer(true);
		timerAudio.schedule(task, 0, 1000); 
	}

	/**关闭定时器**/
	public void TimerStopAudio(){
		if(timerAudio!=null){
			timerAudio.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Once per screen: a second resume would leave a running test's threads and the first
		// receiver behind, which stopTest and onDestroy could no longer reach.
		if (headsetReceiver == null) {
			handShake = new HandShake();
			audioRecord = new AudioRecordRx();
			registerHeadsetReceiver();
		}
	}

	private void initResume() {
		resultString = "选择时间段";
		mTestResult.setText(resultString);
		mMeal.setBackgroundResource(R.drawable.blood_test_bg);
		mTestResult.setTextColor(getResources().getColor(R.color.typeface));
	}

	public void startTest(){
		// Saves the old level and raises the volume before send is set, so stopTest restores a
		// level that was actually saved.
		volumeSetMax();
		send = true;
		sendCode = 0x81;
		handShake.start();
		audioRecord.start();
	}

	public void stopTest(){
		// The volume was saved only if a test ran (startTest sets send).
		if(send){
			volumeSetCurrent();
		}
		send = false;
		handShake.stop();
		audioRecord.stop();
		stopTimer();
		TimerStopAudio();
		isCLICK = false;
	}

	/**设置音量最大**/
	public void volumeSetMax() {
		// Keeps the old level in a static; a second call before any restore would overwrite it
		// with the already raised level.
		max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("MUSIC","max : "+max+ " current : "+ current);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
	}

	/**恢复测试前音量大小**/
	public void volumeSetCurrent() {
		Log.d("MUSIC","max : "+max+ " current : "+ current);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
	}   


	private void registerHeadsetReceiver() {
		// 1. 定义  Receiver
		headsetReceiver = new AudioLinkReceiver();
		// 2.  设置过滤器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
		// 动态注册BroadcastReceiver
		registerReceiver(headsetReceiver, intentFilter);
	}

	/**
	 * Unregisters the receiver added in onResume, then runs stopTest to restore the volume and
	 * stop the audio objects and timers.
	 */
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		unregisterReceiver(headsetReceiver);
		stopTest();
	}

	public static MainBloodActivity getInstance(){
		return instance;
	}

	/**
	 * 开启测试倒计时定时器
	 */
	public void startTimer() {
		// Posts a tick at once and then every second, so the countdown changes on the UI thread
		// rather than the timer thread.
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = AUDIO_TEST_TIME;
				mHandler.sendMessage(message);
			}
		};
		timer = new Timer(true);
		timer.schedule(task, 0, 1000); //立即执行，1000ms执行一次
	}

	public void stopTimer(){
		if(timer!=null){
			timer.cancel();
		}
	}


	public Handler mHandler = new Handler() {
		private String uid ;
		private   List<BloodTest> bloodListAll;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUDIO_LINK_FAIL:
				// Link lost: stops everything, restores the initial prompt and clears the flag so
				// the poll cannot start a test.
				stopTest();
				initResume();
				audioLink = false;
				break;
			case AUDIO_LINK_SUCCESS:
				audioLink = true;
				break;
			case AUDIO_GET_DATA_03:
				resultString = "请插入试纸条";
				mTestResult.setText(resultString);
				break;
			case AUDIO_GET_DATA_05:
				resultString = "请采血";
				mTestResult.setText(resultString);
				break;
			case AUDIO_GET_DATA_07:
				// With an immediate first tick, the display reads 9 down to 1; the tenth tick
				// reaches 0, stops the timer and shows the waiting prompt.
				mTestTime = 10;
				startTimer();
				break;
//				数据帧：01 高位 02 低位 03 校验位 04，校验位为前五位的异或值

			case AUDIO_GET_DATA_01:
				ArrayList<String> tokens = msg.getData().getStringArrayList("IC_num");
				// A frame spans seven tokens, with markers 01, 02, 03 and 04 at i, i+2, i+4 and
				// i+6, so the scan ends six tokens early and a list under seven tokens is never
				// scanned.
				for (int i = 0; i < tokens.size()-6; i++) {
					if(" 01".equals(tokens.get(i))&&" 02".equals(tokens.get(i+2))&&" 03".equals(tokens.get(i+4))&&" 04".equals(tokens.get(i+6))){
						checkCode = 0;
						// XOR of the five tokens i..i+4, checked against i+5; for example, " 01","
						// 05"," 02"," 06"," 03" gives 1^5^2^6^3 = 3, so " 03" must follow.
						for (int j = i; j < i+5; j++) {
							checkCode = checkCode ^ hexToInt(tokens.get(j));
						}
						if(checkCode==hexToInt(tokens.get(i+5))){
							//校验正确结果转换
							double result = (hexToInt(tokens.get(i+1))*10+hexToInt(tokens.get(i+3)))/10d;
							resultString = "测试结果为"+result;
							mTestResult.setText(resultString);
							sendCode = 0x86;
							saveData(result);
							// Leaves the scan after the first valid frame, so each message saves
							// at most one reading.
							break;
						}else{
							// A bad checksum only resets the sum; the scan goes on from the next
							// index.
							checkCode = 0;
						}
						
					}
				}
				
				break;

			case  AUDIO_TEST_TIME:
				mTestTime--;
				if (mTestTime ==0) {
					stopTimer();
					mTestTime=10;
					mTestResult.setText("请稍等");
				}else{
					mTestResult.setText("倒计时： "+mTestTime);
				}
				break;
			default:
				break;
			}
		}

		/**本地保存测量数据**/
		private void saveData(double result){
			//进入此方法则本地保存数据
			bloodT = result;
			// With no saved u_id, records are stored under the placeholder default.
			uid = sp.getString("u_id", "123456789");
			BloodTest bloodTest = new BloodTest();
			bloodTest.uid = uid;
			bloodTest.sync = 0;
			String date = DateUtil.stringFromDate(new Date(), "yyyy-MM-dd");
			bloodTest.date = date;
			// With the yyyy-MM-dd format, the first seven characters hold year and month, and
			// characters 8–9 hold the day, which is parsed to an int.
			bloodTest.dateMonth = date.substring(0, 7);
			bloodTest.day = Integer.valueOf(date.substring(8,10));
			String time = DateUtil.getCurrentDate("HH:mm");
			// The time has only hours and minutes, so seconds are always :00.
			bloodTest.time = time+":00";
			bloodTest.meal = meal;
			bloodTest.bloodValue = result+"";
			BloodTestDB bloodDB = new BloodTestDB(MainBloodActivity.this);
			bloodDB.insertBloodData(bloodTest);
			MyToast.show(MainBloodActivity.this, "测量数据保存成功",Toast.LENGTH_SHORT);
			bloodListAll = new ArrayList<BloodTest>();
			// Rereads the records getBloodList returns for 0 and this uid; every record it returns
			// is posted, not only the new one.
			List<BloodTest> bloodList = new BloodTestDB(MainBloodActivity.this).getBloodList(0, uid);
			if(bloodList.size()!=0){
				bloodListAll.addAll(bloodList);
			}
			/**已登录时备份到云端**/

			if(sp.getBoolean("loginSuccess", false)&&
					!TextUtils.isEmpty(uid)){
				if(bloodListAll.size()!=0){
					cloudSaveData();
				}
			}
		}



		/**云端数据备份**/
		private void cloudSaveData() {
			MyToast.show(MainBloodActivity.this, "用户登录后云数据备份", Toast.LENGTH_SHORT);
			// Runs the HTTP post off the UI thread; the toasts and database update go back to it
			// through runOnUiThread.
			new Thread(new Runnable() {
				private String result = null;
				@Override
				public void run() {
					if(bloodListAll.size()!=0)
					{
						result = NetUtils.doPostOfHttpClientJson(MainBloodActivity.this,
								bloodListAll,
								ContextUtils.bloodTestUrl,
								uid);
					}
					MainBloodActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(result==null){
								MyToast.show(MainBloodActivity.this, "服务错误", Toast.LENGTH_LONG);
							}else{
								// The reply is parsed as an integer: 0 reports failure, 1 runs
								// updateState, and any other value shows nothing.
								switch(Integer.valueOf(result)){
								case 0:
									MyToast.show(MainBloodActivity.this, "上传失败", Toast.LENGTH_LONG);
									break;
								case 1:
									updateState();
									break;
								}
							}
						}
					});
				}
			}).start();
		}

		private void updateState() {
			MyToast.show(MainBloodActivity.this, "上传成功", Toast.LENGTH_LONG);
			BloodTestDB btd = new BloodTestDB(MainBloodActivity.this);
			// Number of rows updateBloodData changed for this uid; zero is reported as a failure.
			int count = btd.updateBloodData(uid);
			if(count>0){
				MyToast.show(MainBloodActivity.this, "修改状态成功", Toast.LENGTH_LONG);
			}else{
				MyToast.show(MainBloodActivity.this, "修改状态失败", Toast.LENGTH_LONG);
			}
		}
	};	


	/**十六进制转换为十进制**/
	public int hexToInt(String str){
		// Adds each character's digit value times 16 to the power of its place; for example, "1f"
		// gives 1*16+15 = 31, and " 01" gives 1 because the space counts as 0.
		int result = 0;
		for (int i = 0; i < str.length(); i++) {
			result += hexDigit(str.substring(i,i+1))*Math.pow(16, str.length()-i-1);
		}
		return result;
	}
	/**
	 * Recognizes only 0–9 and lowercase a–f; any other character, including a space or an
	 * uppercase letter, gives 0.
	 */
	public int hexDigit(String b){
		int a =0;
		for (int i = 0; i < 10; i++) {
			if (b.equals(String.valueOf(i))) {
				a=i;
			}
		}
		if (b.equals("a")) {
			a=10;
		}
		if (b.equals("b")) {
			a=11;
		}
		if(b.equals("c")){
			a=12;
		}
		if(b.equals("d")){
			a=13;
		}
		if(b.equals("e")){
			a=14;
		}
		if(b.equals("f")){
			a=15;
		}
		return a;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the test first, so the volume is restored and the audio objects stop before
		// the screen closes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopTest();
			finish();		//退出系统
		}else 
			if (keyCode==KeyEvent.KEYCODE_VOLUME_UP){
				// Volume keys act on the music stream and are consumed here.
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
				return true;
			}else 
				if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
					return true;
				}
		return super.onKeyDown(keyCode, event);
	}

	class MyViewOnclicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Turns the clock time into a number by swapping the colon for a dot; for example,
			// 14:30 becomes 14.3, which falls in 10–15.59.
			Double time = Double.valueOf(DateUtil.getCurrentDate("HH:mm").replace(":", "."));
			// Only the first choice counts; the chosen period then stays fixed until stopTest
			// clears isCLICK.
			if(!isCLICK){
				switch (v.getId()) {
				case R.id.blood_meal_before:
					if(time>=0&&time<=9.59){
						meal = 0;
					}else if(time>=10&&time<=15.59){
						meal = 2;
					}else if(time>=16&&time<=23.59){
						meal = 4;
					}
					resultString = "请插入设备";
					mTestResult.setText(resultString);
					mMeal.setBackgroundResource(R.drawable.blood_test_meal_before);
					mTestResult.setTextColor(getResources().getColor(R.color.blood_meal_before));
					// Starts the poll that waits for the audio link; setting isCLICK blocks
					// another selection.
					TimerStartAudio();
					isCLICK=true;
					break;
				case R.id.blood_meal_after:
					if(time>=0&&time<=9.59){
						meal = 1;
					}else if(time>=10&&time<=15.59){
						meal = 3;
					}else if(time>=16&&time<=23.59){
						meal = 5;
					}
					resultString = "请插入设备";
					mTestResult.setText(resultString);
					mMeal.setBackgroundResource(R.drawable.blood_test_meal_after);
					mTestResult.setTextColor(getResources().getColor(R.color.blood_meal_after));
					TimerStartAudio();
					isCLICK=true;
					break;
				case R.id.blood_meal_sleep:
					// Bedtime uses one code whatever the time of day.
					meal = 6;
					resultString = "请插入设备";
					mTestResult.setText(resultString);
					mMeal.setBackgroundResource(R.drawable.blood_test_meal_sleep);
					mTestResult.setTextColor(getResources().getColor(R.color.blood_meal_sleep));
					TimerStartAudio();
					isCLICK=true;
					break;
				}
			}
		}

	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Closes without calling stopTest directly; onDestroy runs it when the screen is
		// destroyed.
		finish();
	}

}
