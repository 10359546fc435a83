/*
 * Shows today's date, the current time and a meal label chosen from that time, above a list of
 * drug reminders read from the local drug database. A content observer on a change URI reloads the
 * list from the database whenever that URI is notified, so rows added on the add screen appear
 * here. Each row's delete button cancels the reminder's alarm, deletes the row and reloads the
 * list. The observer is registered in init and unregistered in onDestroy, and both the observer
 * and the adapter read and replace the shared drugList field.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.DrugTestDB;
import com.welsanex.candylepu.model.Drug;
import com.welsanex.candylepu.net.TimeShowUtils;
import com.welsanex.candylepu.receiver.RemindReceiver;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.widgets.CustomTopBar;

import java.util.ArrayList;

public class RemindYaoActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,CustomTopBar.OnTopbarRightTextListener {

	private ListView remindYaoListview;
	private RemindYaoAdapter remindYaoAdapter;
	private DrugTestDB drugTestDB;
	private ArrayList<Drug> drugList;
	private ContentObserver drugObserver;
	/**
	 * Current time as "HH:mm", used both for display and as the input for choosing the meal label.
	 */
	private String currentTime;
	/**
	 * Index into mMealArray returned by TimeShowUtils; it must lie within that array's bounds or
	 * the lookup in init throws.
	 */
	private int mealIndex;
	public String[] mMealArray = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_yao);
		init();
	}
	
	/**
	 * 功能：初始化控件个属性
	 */
	private void init(){
		
		//获取TopBar标题区域，并设置相关属性
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.remindYaoTopBar);
		topbar.setTopbarTitle("用药提醒");
		topbar.setRightText("用药设置");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightTextListener(this);
		topbar.setRightButtonGone();
		
		//获取当前日期和时间
		TextView remindDay = (TextView) findViewById(R.id.remind_day);
		remindDay.setText(DateUtil.getCurrentDate("yyyy-MM-dd"));
		currentTime = DateUtil.getCurrentDate("HH:mm");
		TextView remindTime = (TextView) findViewById(R.id.remind_time);
		remindTime.setText(currentTime);
		
		//获取数组资源，并利用工具类比较当前时间显示餐次
		mMealArray = getResources().getStringArray(R.array.add_data_meal);
		// The meal index comes from comparing the "HH:mm" string, so it follows the clock at the
		// moment the screen opens and is not refreshed afterwards.
		mealIndex = TimeShowUtils.showMealByTime(currentTime);
		TextView remindMeals = (TextView) findViewById(R.id.remind_meals);
		remindMeals.setText(mMealArray[mealIndex]);
		
		//读取本地数据集合
		drugTestDB = new DrugTestDB(RemindYaoActivity.this);
		// The adapter reads this field on every call, so reloading means assigning a new list here
		// and then calling notifyDataSetChanged.
		drugList = drugTestDB.getDrugList();

		// The observer and the adapter are set up even with no drugs yet, so drugs added later
		// appear in the list.
		//设置观察器
		ObserverListChange();
		// The observer is registered before the adapter exists, but its Handler is created on the
		// main thread, so onChange is posted there and can only run after init has assigned
		// remindYaoAdapter.
		remindYaoListview = (ListView) findViewById(R.id.remind_yao_listview);
		remindYaoAdapter = new RemindYaoAdapter();
		remindYaoListview.setAdapter(remindYaoAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same observer object stored in drugObserver by ObserverListChange;
		// leaving it registered would keep this activity reachable after it is destroyed.
		getContentResolver().unregisterContentObserver(drugObserver);
	}
	
	/**
	 * 功能：TopBar左上角点击事件方法，关闭当前Activity
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	/**
	 * 功能：TopBar右上角按钮点击事件，响应跳转Activity
	 */
	@Override
	public void onTopbarRightTextSelected() {
		Intent intent = new Intent(RemindYaoActivity.this, RemindAddYaoActivity.class);
		startActivity(intent);
	}

	/**
	 * 功能：系统数据库更变响应事件监听器
	 */
	public void ObserverListChange() {
		Uri uri = Uri.parse("content://com.welsanex.candylepu.drugdb.change");
		// Passing true for notifyForDescendants means a change notified on any URI below this one
		// also triggers the reload.
		getContentResolver().registerContentObserver(uri, true, drugObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				//获取数据库中的数据
				drugList = drugTestDB.getDrugList();
				//更变数据集合的通告
				remindYaoAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 功能：关闭用药提醒
	 * @param id 标记ID
	 * @param title 标签内容
	 */
	private void closeRemind(String id,String title){
		// Builds the same kind of broadcast intent that was used to schedule the alarm, then
		// cancels it. AlarmManager matches by intent target and the request code derived from the
		// drug's id; extras are not compared.
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent();  
		intent.putExtra("Alarm_from", "RemindAddYaoActivity");
		intent.putExtra("_id", id);
		intent.putExtra("title", title);
		intent.setClass(RemindYaoActivity.this, RemindReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(RemindYaoActivity.this, id.hashCode(), intent, 0);
        mAlarmManager.cancel(pi);
	}
	
	/**
	 * 功能：设置药品依托落listview
	 */
	class RemindYaoAdapter extends BaseAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row is reused only when it is a LinearLayout, and its holder is taken
			// from the tag set below; otherwise a new row is inflated and tagged.
			if (null != convertView && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(RemindYaoActivity.this,R.layout.remind_yao_listview, null);
				holder = new ViewHolder();
				holder.btn_name = (Button) view.findViewById(R.id.et_remind_add_yao_name);
				holder.btn_weight = (Button) view.findViewById(R.id.et_remind_add_yao_weight);
				holder.btn_time = (Button) view.findViewById(R.id.et_remind_add_yao_time);
				holder.btn_delete = (Button) view.findViewById(R.id.et_remind_delete);
				view.setTag(holder);
			}
			holder.btn_name.setText(drugList.get(position).getDrugName());
			holder.btn_weight.setText(drugList.get(position).getDrugWeight());
			holder.btn_time.setText(drugList.get(position).getDrugTime());
			// The listener is replaced on every bind and captures position, so a click acts on
			// whatever drug is at that index of the current drugList.
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The alarm is cancelled before the row is deleted, using the drug's id and a
					// title of name and weight joined by a colon, for example "A:5mg" for name "A"
					// and weight "5mg".
					closeRemind(drugList.get(position).getDrugId(),drugList.get(position).getDrugName()+":"+drugList.get(position).getDrugWeight());
					drugTestDB.delete(drugList.get(position));
					//获取数据库中的数据
					drugList = drugTestDB.getDrugList();
					//更变数据集合的通告
					remindYaoAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id changes when rows above it are deleted.
			return position;
		}
		@Override
		public Object getItem(int position) {
			return drugList.get(position);
		}
		@Override
		public int getCount() {
			return drugList.size();
		}
	}	
			
	/**
	 * 功能：加载缓存Item布局
	 */
	static class ViewHolder {
		Button btn_name;
		Button btn_weight;
		Button btn_time;
		Button btn_delete;
	}

}
