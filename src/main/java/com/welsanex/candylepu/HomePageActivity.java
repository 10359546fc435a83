/*
 * Home screen that sends six image buttons to one click listener, each opening a feature screen,
 * and turns the back key into a two-press exit. Tapping the data button first reads the stored
 * user id into the shared uid field. saveData then reads the local blood records and, when the
 * config preferences show a login and a non-default id, cloudSaveData posts them on a worker
 * thread. The reply is shown on the UI thread, and a reply of 1 marks the rows as uploaded. The
 * isExit flag and mHandler together give the back key a two-second window for the second press.
 */
package com.welsanex.candylepu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.db.dao.RecordAppPersonTestDB;
import com.welsanex.candylepu.db.dao.RecordPhonePersonTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.ui.MainBloodActivity;
import com.welsanex.candylepu.ui.MainCenterActivity;
import com.welsanex.candylepu.ui.MainDataActivity;
import com.welsanex.candylepu.ui.MainNewsActivity;
import com.welsanex.candylepu.ui.MainRemindActivity;
import com.welsanex.candylepu.ui.MainShopActivity;

import java.util.ArrayList;

/**首页界面
 * 在init()方法中与各个图标进行绑定
 * 实现各个图标的点击事件
 *
 */
@SuppressLint("HandlerLeak")
public class HomePageActivity extends Activity {

	/**
	 * Set only in the data-button click, just before saveData, so the upload path reads the id
	 * fetched for that click.
	 */
	private String uid;
	/**
	 * The "config" preferences, opened in init; they hold the login flag and the stored user id.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		init();
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * Each button gets its own listener instance, but all share one switch on the view id, so a
	 * new button also needs a case there.
	 */
	private void init() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		ImageView imageBlood = (ImageView) findViewById(R.id.main_blood);
		ImageView imageData = (ImageView) findViewById(R.id.main_data);
		ImageView imageShop = (ImageView) findViewById(R.id.main_shop);
		ImageView imageRemind = (ImageView) findViewById(R.id.main_remind);
		ImageView imageNews = (ImageView) findViewById(R.id.main_news);
		ImageView imageCenter = (ImageView) findViewById(R.id.main_center);
		imageBlood.setOnClickListener(new MyViewOnclicklistener());
		imageData.setOnClickListener(new MyViewOnclicklistener());
		imageShop.setOnClickListener(new MyViewOnclicklistener());
		imageRemind.setOnClickListener(new MyViewOnclicklistener());
		imageNews.setOnClickListener(new MyViewOnclicklistener());
		imageCenter.setOnClickListener(new MyViewOnclicklistener());
	}

	/** 已登录时将本地血糖数据上传到服务器 **/
	private void saveData() {
		// The list is read before the login check, so the query runs even when nothing will be
		// sent; the 0 argument is passed as is to BloodTestDB.
		ArrayList<BloodTest> bloodList = new BloodTestDB(this)
				.getBloodList(0, uid);
		if (sp.getBoolean("loginSuccess", false)) { // 登录
			// 123456789 is the same fallback the data-button click uses when no u_id is stored, so
			// a user with no stored id never uploads.
			if (!TextUtils.isEmpty(uid) && !"123456789".equals(uid)) {// 不是默认的uid
				if (bloodList.size() != 0) {
					cloudSaveData(bloodList); // 存到云端
				}
			}
		}
	}

	/** 上传到服务器 **/
	private void cloudSaveData(final ArrayList<BloodTest> bloodList) {
		// The network post runs off the main thread; the result field lets the inner UI runnable
		// read what the worker received.
		new Thread(new Runnable() {
			private String result = null;
			@Override
			public void run() {
				// doPost Json
				result = NetUtils.doPostOfHttpClientJson(HomePageActivity.this,
						bloodList, ContextUtils.bloodTestUrl, uid);
				// 在主线程提示上传结果
				runOnUiThread(new Runnable() {
					public void run() {
						// A null reply shows the no-update toast; "0" reports failure, "1" reports
						// success and updates the rows, and any other number is ignored.
						if (result == null) {
							MyToast.show(HomePageActivity.this, "无服务数据更新",
									Toast.LENGTH_SHORT);
						} else {
							switch (Integer.valueOf(result)) {
							case 0:
								MyToast.show(HomePageActivity.this, "上传失败",
										Toast.LENGTH_SHORT);
								break;
							case 1:
								MyToast.show(HomePageActivity.this, "上传成功",
										Toast.LENGTH_SHORT);
								// 上传成功，修改数据库状态
								saveSuccess();
								break;
							default:
								break;
							}
						}
					};
				});
			}
		}).start();
	}

	/** 上传成功，修改数据库状态 **/
	private void saveSuccess() {
		// updateBloodData returns how many rows it changed for this uid; zero shows the failure
		// toast.
		int changedRows = new BloodTestDB(this).updateBloodData(uid);
		if (changedRows > 0) {
			MyToast.show(HomePageActivity.this, "修改状态成功", Toast.LENGTH_LONG);
		} else {
			MyToast.show(HomePageActivity.this, "修改状态失败", Toast.LENGTH_LONG);
		}
	}

	class MyViewOnclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			Intent intent;
			switch (rid) {
			case R.id.main_blood:
				intent = new Intent(HomePageActivity.this,
						MainBloodActivity.class);
				startActivity(intent);
				break;
			case R.id.main_data:
				// Must run before saveData, which reads uid; with no stored u_id the default makes
				// saveData skip the upload.
				uid = sp.getString("u_id", "123456789"); // 获取uid
				// The upload runs on its own thread, so the data screen opens without waiting for
				// it.
				saveData(); // 上传到服务器
				Intent intentTable = new Intent(HomePageActivity.this,
						MainDataActivity.class);
				startActivity(intentTable);
				break;
			case R.id.main_shop:
				Intent intentShop = new Intent(HomePageActivity.this,
						MainShopActivity.class);
				startActivity(intentShop);
				break;

			case R.id.main_remind:
				Intent intentRemind = new Intent(HomePageActivity.this,
						MainRemindActivity.class);
				startActivity(intentRemind);
				break;

			case R.id.main_news:
				Intent intentNews = new Intent(HomePageActivity.this,
						MainNewsActivity.class);
				startActivity(intentNews);
				break;

			case R.id.main_center:
				Intent intentCenter = new Intent(HomePageActivity.this,
						MainCenterActivity.class);
				startActivity(intentCenter);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * True during the two seconds after a first back press; a second press inside that window
	 * exits.
	 */
	boolean isExit;

	/**
	 * Created with the activity on the main thread, so the delayed message clears isExit on the
	 * same thread that reads it in exit().
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exit();
			// The back key is handled here and never reaches super.onKeyDown.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// Message 0 arrives after 2000 ms and resets isExit, so presses more than two seconds
			// apart each count as a first press.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// 清空数据库
			new RecordAppPersonTestDB(this).deleteAllRecordAppPerson();
			new RecordPhonePersonTestDB(this).deleteAllRecordPhonePerson();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}
}
