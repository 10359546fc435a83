/*
 * Shows the blood tests of one day chosen on the previous screen. init reads the year, month and
 * day extras (2014, 10 and 20 when absent), shows the username or a not-logged-in label, and calls
 * refreshListView. A user counts as logged in only when loginSuccess is true and u_id is non-empty
 * and not "123456789". Logged-in users' tests come from BloodTestDB filtered by month, day and
 * u_id, and everyone else's from the in-memory MyApplication.bloodTests list.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.candylepu.MyApplication;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.adapter.DataAnalysisAdapter;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.widgets.CustomTopBar;

import java.util.ArrayList;
import java.util.List;

public class DataAnalysisActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener {
	private ListView mListView;
	private int year, month, day;
	private SharedPreferences sp;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_analysis);
		init();
	}

	private void init(){
		
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.dataAnalysisTopBar);
		topbar.setTopbarTitle("数据分析");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		//上个页面导航的时间
		year = getIntent().getIntExtra("year", 2014);
		// The month is shown and padded as given, so callers pass it as 1 to 12.
		month = getIntent().getIntExtra("month", 10);
		day = getIntent().getIntExtra("day", 20);
		
		ImageButton usebutton = (ImageButton) findViewById(R.id.data_analysis_usebutton);
		TextView usename = (TextView) findViewById(R.id.data_analysis_usename);
		
		uid = sp.getString("u_id", "123456789");
		// Both branches set the same background; only the label differs.
		if(sp.getBoolean("loginSuccess", false)&&(!TextUtils.isEmpty(uid)&&(!"123456789".equals(uid)))){
			usebutton.setBackgroundResource(R.drawable.data_analysis_usebg);
			usename.setText(sp.getString("username", ""));
		}else{
			usebutton.setBackgroundResource(R.drawable.data_analysis_usebg);
			usename.setText("用户未进行登录");
		}
		
		//查询的日期
		TextView analysisDate = (TextView)findViewById(R.id.data_analysis_date);
		// With the defaults this reads "2014年10月20日".
		analysisDate.setText(year+"年"+month+"月"+day+"日");
		
		mListView = (ListView)findViewById(R.id.dataAnalysisListView);
		refreshListView();
	}
	//刷新数据
	private void refreshListView() {
		// Zero-padded like every stored dateMonth ("yyyy-MM"): year 2014, month 3 gives "2014-03".
		String dataMonth = year+"-"+(month < 10 ? "0" : "")+month;
		// 查询出来的集合
		List<BloodTest> dataAddList = new ArrayList<BloodTest>();
		
		//判断用户是否登录
		if(sp.getBoolean("loginSuccess", false)&&(!TextUtils.isEmpty(uid)&&(!"123456789".equals(uid)))){
			//登录了查询数据库
			BloodTestDB bdb = new BloodTestDB(this);
			// The day goes to the database as a string, for example "20", and u_id is read again
			// from the preferences.
			dataAddList = bdb.getBloodListYearMonthDay(dataMonth, ""+day, sp.getString("u_id", "123456789"));
		}else{
			//未登录查询放在Application里面
			ArrayList<BloodTest> bloodTests = MyApplication.bloodTests;
			// Keeps entries whose dateMonth equals the padded month and whose day equals the
			// chosen day, for example "2014-10" and 20.
			for(int i=0;i<bloodTests.size();i++){
				if(dataMonth.equals(bloodTests.get(i).dateMonth)){
					if(day==bloodTests.get(i).day){
						dataAddList.add(bloodTests.get(i));
					}
				}
			}
		}
		
		// A new adapter is built on each refresh instead of updating the old one.
		DataAnalysisAdapter myAdapter = new DataAnalysisAdapter(this, dataAddList);
		mListView.setAdapter(myAdapter);
	}
	/**
	 * ====返回按钮================================================================================
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		// Closes the screen and returns to the one that opened it.
		finish();
	}

}
