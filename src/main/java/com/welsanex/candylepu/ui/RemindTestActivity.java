/*
 * Lists blood glucose test reminders loaded from RemindTestDB under a fixed key, and offers a
 * global alarm switch. The same list object is handed to RemindAdapter, and onResume refills it in
 * place before notifying the adapter. The switch is saved in the "config" preferences under
 * "isAlarmClock". Only the Back key writes every listed reminder back to the database before the
 * list is cleared.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.adapter.RemindAdapter;
import com.welsanex.candylepu.db.dao.RemindTestDB;
import com.welsanex.candylepu.model.Remind;
import com.welsanex.candylepu.widgets.CustomTopBar;

import java.util.ArrayList;

/**
 * @ClassName: RemindTestActivity
 * @Description: 血糖检测提醒界面
 */
public class RemindTestActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener {

	private ListView mListView;
	private ArrayList<Remind> remindArrayList;
	private RemindTestDB mRemindTestDB;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_test);
		init();
	}
	
	private void init() {
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.remindTopBar);
		topbar.setTopbarTitle("测量提醒");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		mRemindTestDB = new RemindTestDB(this);
		// onResume reloads this same list with the same key, so the first display loads it twice.
		remindArrayList = mRemindTestDB.getRemindList("123456789");
		mListView = (ListView)findViewById(R.id.remind_listview);
		RemindAdapter remindAdapter = new RemindAdapter(this, mRemindTestDB,remindArrayList);
		mListView.setAdapter(remindAdapter);
		 //注册全局闹钟开关
		CheckBox mCheckbox = (CheckBox)findViewById(R.id.remind_checkbox);
		// The box starts in the stored state (true while the key is absent) and each change stores
		// isChecked.
		mCheckbox.setChecked(sp.getBoolean("isAlarmClock", true));
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				if (!isChecked) {
					editor.putBoolean("isAlarmClock", false);
				}else{
					editor.putBoolean("isAlarmClock", true);
				}
				editor.commit();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared and refilled in place, keeping the same object that was passed to
		// RemindAdapter, before notifyDataSetChanged is called.
		remindArrayList.clear();
		remindArrayList.addAll(mRemindTestDB.getRemindList("123456789"));
		((RemindAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		remindArrayList.clear();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Leaving by the top-bar button clears the list without the database writes that the Back
		// key makes.
		remindArrayList.clear();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 修改数据库中的设置
			for (int i = 0; i < remindArrayList.size(); i++) {
				mRemindTestDB.update(remindArrayList.get(i));
			}
			remindArrayList.clear();
			break;
		}
		// Passing the key on keeps the default Back handling, which closes the screen after the
		// writes above.
		return super.onKeyDown(keyCode, event);
	}
	

	
}
