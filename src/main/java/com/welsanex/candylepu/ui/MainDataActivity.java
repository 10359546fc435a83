/*
 * Shows one month of blood test readings as a list of days, with arrows that step back or forward
 * a month, a top bar that opens the curve screen, and a floating button for adding data. The
 * "yyyy-MM" text in mTextViewMonth is the shared state: init sets it to the current month,
 * lastMonth and nextMonth rewrite it, and refreshDayListView parses it on every call to choose the
 * rows and build a new BloodDataAdapter. onRestart rebuilds the list so the screen is current
 * after another screen closes. onResume adds a floating view to the window manager and onPause
 * removes it, so these two must stay paired.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.candylepu.MyApplication;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.adapter.BloodDataAdapter;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.ui.view.FloatView;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：数据管理
 */
@SuppressLint("SimpleDateFormat")
public class MainDataActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,
        CustomTopBar.OnTopbarRightTextListener, View.OnClickListener {

    @ViewInject(R.id.tv_month)
    private TextView mTextViewMonth;
    @ViewInject(R.id.lv_date)
    private ListView mListView;
    @ViewInject(R.id.iv_lastmonth)
    private ImageView imageViewLastMonth;
    @ViewInject(R.id.iv_nextmonth)
    private ImageView imageViewNextMonth;
    /**
     * The "config" preferences, which supply the loginSuccess flag and the u_id used to choose the
     * data source.
     */
    private SharedPreferences sp;
    /**
     * Read again from sp on every refresh, so a login or logout made elsewhere takes effect on the
     * next refresh.
     */
    private String uid;

    /**
     * Created again on every onResume and removed in onPause, so it lives only while the screen is
     * in the foreground.
     */
    private FloatView mFloatView;
    private WindowManager mWindowManager;
    private LayoutParams param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_table);
        init();
    }

    private void init() {
        CustomTopBar topbar = (CustomTopBar) findViewById(R.id.dataTableTopBar);
        topbar.setTopbarTitle("数据管理");
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setRightText("曲线图");
        topbar.setOnTopbarRightTextListener(this);
        topbar.setRightButtonGone();

        sp = MainDataActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
        
        // The @ViewInject fields stay null until this runs, so it must come after setContentView
        // and before the click listeners and the month text are set.
        ViewUtils.inject(this);

        imageViewLastMonth.setOnClickListener(this);
        imageViewNextMonth.setOnClickListener(this);
        
        // The other methods split this text on "-" and parse both parts, so it must keep the
        // year-dash-month form.
        mTextViewMonth.setText(DateUtil.getCurrentDate("yyyy-MM"));
        
        refreshDayListView();
    }

    /**
     * Rebuilds the day list for the month shown in mTextViewMonth. Only a logged-in user with a
     * stored u_id other than the default gets database rows; anyone else sees this month's part of
     * the in-memory list MyApplication.bloodTests.
     */
    private void refreshDayListView() {
        String date = mTextViewMonth.getText().toString().trim();
        String[] strs = date.split("-");
        // For example, a month part of "02" parses to 2, and the leading zero is dropped only for
        // this lookup.
        int daysOfMonth = DateUtil.getDaysOfMonth(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]));
        // "123456789" is the default when no u_id is stored, and the check below treats it the
        // same as no user.
        uid = sp.getString("u_id", "123456789");
    	List<BloodTest> dataAddList = new ArrayList<BloodTest>();
    	if (sp.getBoolean("loginSuccess", false) && !TextUtils.isEmpty(uid) && !"123456789".equals(uid)) {
    		 BloodTestDB bloodTestDB = new BloodTestDB(this);
             dataAddList = bloodTestDB.getBloodListDay(date, sp.getString("u_id", "123456789"));
		} else {
			// The adapter matches by day only, so only this month's readings are handed on.
			for (BloodTest test : MyApplication.bloodTests) {
				if (date.equals(test.dateMonth)) {
					dataAddList.add(test);
				}
			}
		}
        
        // The adapter gets the month's rows together with the year, month and day count, so it can
        // lay out one row for each day.
        BloodDataAdapter myAdapter = new BloodDataAdapter(this,
                dataAddList,
                Integer.parseInt(strs[0]),
                Integer.parseInt(strs[1]),
                daysOfMonth);
        mListView.setAdapter(myAdapter);
        mListView.setFooterDividersEnabled(false);
    }

    /** 
     * 点击上一月或者下一月发生的响应 
     */  
	@Override
	public void onClick(View v) {
		// Only the two arrow images register this listener, so any other id falls through and does
		// nothing.
		int rid = v.getId();
		switch (rid) {
		case R.id.iv_lastmonth:
			lastMonth();
			break;

		case R.id.iv_nextmonth:
			nextMonth();
			break;
		}
		
	}
    
    @Override
	protected void onRestart() {
    	// Runs when the user comes back from another screen, such as AddDataActivity, so readings
    	// saved there appear in the list.
    	refreshDayListView();
		super.onRestart();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish() runs here, and the event is still passed to super for default back
            // handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTopbarLeftButtonSelected() {
        finish();
    }

    @Override
    public void onTopbarRightTextSelected() {
        Intent intentCurve = new Intent(MainDataActivity.this, DataCurveActivity.class);
        startActivity(intentCurve);
        overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	showView();
    }

    /**
     * 显示悬浮窗口
     */
    private void showView() {
    	// Uses the application context, so the floating view is not tied to this activity's own
    	// window.
    	mFloatView = new FloatView(MainDataActivity.this.getApplicationContext());
    	mFloatView.setBackgroundResource(R.drawable.center_data_adddata);
    	mWindowManager=(WindowManager)MainDataActivity.this.getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The LayoutParams object comes from MyApplication and is changed in place on each resume,
        // so any other code using it sees these values.
        param = ((MyApplication)getApplication()).getMywmParams();
        // A system-alert window draws over other apps, and adding it needs the system-alert-window
        // permission.
        param.type=LayoutParams.TYPE_SYSTEM_ALERT;
        param.format=PixelFormat.RGBA_8888;
        // Not focusable, so key events such as back still reach the activity beneath it.
        param.flags=LayoutParams.FLAG_NOT_FOCUSABLE;
        param.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        param.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        param.alpha =1.0f; 
        // Anchored at the bottom-right, so x and y are offsets from that corner and a 140 by 140
        // pixel button sits right in the corner.
        param.gravity=Gravity.BOTTOM |Gravity.RIGHT;
        param.x=0;
        param.y=0;
        param.width=140;
        param.height=140;
        mWindowManager.addView(mFloatView, param);
        
        mFloatView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the add-data screen, and the new readings show up through onRestart when
				// the user returns.
				Intent intent = new Intent(MainDataActivity.this, AddDataActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
			}
        });
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// mFloatView and mWindowManager are set only in showView(), so this relies on onResume having
    	// run first.
    	mWindowManager.removeView(mFloatView);
    }

    /** 
     * 将当月显示为下一月 
     */  
    private void nextMonth() {
        String[] strs = mTextViewMonth.getText().toString().trim().split("-");
        int year = Integer.parseInt(strs[0]);
        int month = Integer.parseInt(strs[1]);
        // December wraps to January of the next year; for example, year Y month 12 becomes Y+1
        // month 1.
        if (month == 12) {
            year++;
            month =1;
        } else {
            month++;
        }
        String date;
        // Pads one-digit months with a zero, so month 3 becomes "-03", which keeps the text in the
        // form that the equals check against dateMonth in refreshDayListView compares with.
        if (month < 10) {
            date = year+"-"+"0"+month;
        } else {
            date = year+"-"+month;
        }
        mTextViewMonth.setText(date);//设置当月显示
        refreshDayListView();//更新日历
    }  
  
    /**
     * 将当月显示为上一月
     */  
    private void lastMonth() {
        String[] strs = mTextViewMonth.getText().toString().trim().split("-");
        int year = Integer.parseInt(strs[0]);
        int month = Integer.parseInt(strs[1]);
        // January wraps to December of the previous year.
        if (month == 1) {
            year--;
            month =12;
        } else {
            month--;
        }
        String date;
        if (month < 10) {
            date = year+"-"+"0"+month;
        } else {
            date = year+"-"+month;
        }
        mTextViewMonth.setText(date);//设置当月显示
        refreshDayListView();//更新日历
    }

}
