/*
 * Collects up to three drug reminders, each a name, a dose and an HH:mm time picked from dialogs
 * on three rows of buttons, and saves them. Every button and the weekday label report to one
 * onClick dispatcher, which routes to the picker helpers. The pickers write their choice back into
 * the button text, which is the only place the form keeps its values. saveYaoRemind then reads
 * those texts and checks each row. It schedules one daily repeating alarm per drug through
 * setRemind, inserts the drugs into DrugTestDB and returns to MainRemindActivity.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.DrugTestDB;
import com.welsanex.candylepu.model.Drug;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.RemindUtil;
import com.welsanex.candylepu.receiver.RemindReceiver;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.utils.MyDialog;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.welsanex.candylepu.widgets.wheel.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 添加用药提醒信息Activity
 */
@SuppressLint("SimpleDateFormat")
public class RemindAddYaoActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener, View.OnClickListener {

	@ViewInject(R.id.et_remind_add_yao_name1)
	private Button name1;
	@ViewInject(R.id.et_remind_add_yao_weight1)
	private Button weight1;
	@ViewInject(R.id.et_remind_add_yao_time1)
	private Button time1;

	@ViewInject(R.id.et_remind_add_yao_name2)
	private Button name2;
	@ViewInject(R.id.et_remind_add_yao_weight2)
	private Button weight2;
	@ViewInject(R.id.et_remind_add_yao_time2)
	private Button time2;

	@ViewInject(R.id.et_remind_add_yao_name3)
	private Button name3;
	@ViewInject(R.id.et_remind_add_yao_weight3)
	private Button weight3;
	@ViewInject(R.id.et_remind_add_yao_time3)
	private Button time3;

	@ViewInject(R.id.remind_add_yao_select_method)
	private TextView selectMethod;
	
	@ViewInject(R.id.Remind_add_yao_btn)
	private Button remindAddYaoBtn;
	
	/**
	 * Checked state of the seven weekdays in the open weekday dialog. It is replaced with an
	 * all-false array each time the dialog opens, so earlier choices are never shown as checked.
	 */
	private boolean[] checkedItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_add_yao);
		
		init();
	}
	
	private void init(){
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.remindAddYaoTopBar);
		topbar.setTopbarTitle("用药设置");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		
		// Fills the @ViewInject fields from the layout. It must run before the listener calls
		// below, which would otherwise find those fields null.
		ViewUtils.inject(this);
		name1.setOnClickListener(this);
		weight1.setOnClickListener(this);
		time1.setOnClickListener(this);
		name2.setOnClickListener(this);
		weight2.setOnClickListener(this);
		time2.setOnClickListener(this);
		name3.setOnClickListener(this);
		weight3.setOnClickListener(this);
		time3.setOnClickListener(this);
		selectMethod.setOnClickListener(this);
		remindAddYaoBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves all eleven views. Each row's name, dose and time buttons go to the
		// same three helpers, with the tapped button passed in as the place to write the picked
		// text.
		switch (v.getId()) {
		case R.id.Remind_add_yao_btn:
			saveYaoRemind();
			break;
		case R.id.remind_add_yao_select_method:
			editYaoRemindMethod(selectMethod);
			break;
		case R.id.et_remind_add_yao_name1:
			editYaoName(name1);
			break;
		case R.id.et_remind_add_yao_weight1:
			editYaoWeight(weight1);
			break;
		case R.id.et_remind_add_yao_time1:
			editYaoTime(time1);
			break;
		case R.id.et_remind_add_yao_name2:
			editYaoName(name2);
			break;
		case R.id.et_remind_add_yao_weight2:
			editYaoWeight(weight2);
			break;
		case R.id.et_remind_add_yao_time2:
			editYaoTime(time2);
			break;
		case R.id.et_remind_add_yao_name3:
			editYaoName(name3);
			break;
		case R.id.et_remind_add_yao_weight3:
			editYaoWeight(weight3);
			break;
		case R.id.et_remind_add_yao_time3:
			editYaoTime(time3);
			break;
		}
	}
	

	public void editYaoName(Button btn) {
		// A fixed list of three drug names; showType writes the tapped entry into btn.
		String[] yaoList = { "消炎药", "止痛药", "胰岛素" };
		showType(this, yaoList, btn);
	}

	public void editYaoWeight(Button btn) {
		// Doses from 1 to 10 pieces, picked the same way as the names.
		String[] weightList = { "1粒", "2粒", "3粒", "4粒", "5粒", "6粒", "7粒", "8粒",
				"9粒", "10粒" };
		showType(this, weightList, btn);
	}

	public void editYaoTime(Button btn) {
		showTimePicker(this, btn);
	}
	
	/**
	 * 编辑用药提醒的提醒方式
	 * @param tv 显示所选星期的控件
	 */
	public void editYaoRemindMethod(final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String [] weekdays = new String[] {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		checkedItems = new boolean[7];
		// Holds the checked day names joined by "、". It is created anew for each dialog, so it
		// starts empty, matching the fresh checkedItems array.
		final StringBuffer buffer = new StringBuffer();
		builder.setMultiChoiceItems(weekdays, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Each checked day is appended with a trailing "、", in the order the taps happen;
				// an unchecked day is taken out again.
				String day = weekdays[which];
				checkedItems[which] = isChecked;
				if (isChecked) {
					buffer.append(day+"、");
				} else {
					// Deletes the day and the separator after it. With "星期一、星期三、", unchecking 星期一
					// gives at = 0 and deletes 3 + 1 = 4 characters, leaving "星期三、".
					int at = buffer.indexOf(day);
					buffer.delete(at, at + day.length() + 1);
				}
			}
		});

		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty buffer leaves the label unchanged. Otherwise the trailing "、" is cut,
				// so "星期一、星期三、" is shown as "星期一、星期三".
				if (!"".equals(buffer.toString())) {
					tv.setText(buffer.toString().substring(0,buffer.toString().length()-1));
				}
				dialog.dismiss();
			}
		});
		// Cancel has no listener, so the label keeps whatever text it had before the dialog
		// opened.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	

	/**
	 * 保存用药提醒信息到本地数据库
	 */
	public void saveYaoRemind(){
		// The button texts are the only record of the picked values. Trimming makes
		// whitespace-only text count as empty in the row checks below.
		String name1String = name1.getText().toString().trim();
		String weight1String = weight1.getText().toString().trim();
		String time1String = time1.getText().toString().trim();
		
		String name2String = name2.getText().toString().trim();
		String weight2String = weight2.getText().toString().trim();
		String time2String = time2.getText().toString().trim();
		
		String name3String = name3.getText().toString().trim();
		String weight3String = weight3.getText().toString().trim();
		String time3String = time3.getText().toString().trim();
		
		ArrayList<Drug> drugs = new ArrayList<Drug>();
		
		// A row is skipped when all three fields are empty and rejected when only some are filled.
		// The early return comes before anything is stored, so an incomplete second or third row
		// also discards a complete first row.
		if (!name1String.isEmpty() || !weight1String.isEmpty() || !time1String.isEmpty()) {
			if (name1String.isEmpty() || weight1String.isEmpty() || time1String.isEmpty()) {
				MyToast.show(this, "亲！第一行数据不完整！！！", Toast.LENGTH_SHORT);
				return;
			}
			Drug drug1 = new Drug();
			// The id is the current time in milliseconds plus the row's place in this save, as a
			// string, so rows saved together keep their own ids.
			drug1.setDrugId(new Date().getTime()+drugs.size()+"");
			drug1.setDrugName(name1String);
			drug1.setDrugWeight(weight1String);
			drug1.setDrugTime(time1String);
			drugs.add(drug1);
			
		}
		if (!name2String.isEmpty() || !weight2String.isEmpty() || !time2String.isEmpty()) {
			if (name2String.isEmpty() || weight2String.isEmpty() || time2String.isEmpty()) {
				MyToast.show(this, "亲！第二行数据不完整！！！", Toast.LENGTH_LONG);
				return;
			}
			Drug drug2 = new Drug();
			// The long sum happens before the concatenation with "". If the first row was added,
			// size is 1, so a clock reading of T ms gives the id T + 1.
			drug2.setDrugId(new Date().getTime()+drugs.size()+"");
			drug2.setDrugName(name2String);
			drug2.setDrugWeight(weight2String);
			drug2.setDrugTime(time2String);
			drugs.add(drug2);
			
		}
		if (!name3String.isEmpty() || !weight3String.isEmpty() || !time3String.isEmpty()) {
			if (name3String.isEmpty() || weight3String.isEmpty() || time3String.isEmpty()) {
				MyToast.show(this, "亲！第三行数据不完整！！！", Toast.LENGTH_LONG);
				return;
			}
			Drug drug3 = new Drug();
			drug3.setDrugId(new Date().getTime()+drugs.size()+"");
			drug3.setDrugName(name3String);
			drug3.setDrugWeight(weight3String);
			drug3.setDrugTime(time3String);
			drugs.add(drug3);
			
		}
		// The database and the alarms are written only after every non-empty row has passed the
		// completeness check. All collected rows are inserted in one call.
		if (drugs.size() != 0) {
			for (Drug drug : drugs) {
				// Each alarm is scheduled before the database insert, keyed by the drug's id. The
				// alarm title is "name:dose", and the first trigger time comes from
				// RemindUtil.getNextAlarmTime, using the row's HH:mm time and the fixed day list
				// "1,2,3,4,5,6,7".
				setRemind(drug.getDrugId()+"", drug.getDrugName()+":"+drug.getDrugWeight(), RemindUtil.getNextAlarmTime(2, "1,2,3,4,5,6,7", drug.getDrugTime()));
			}
			new DrugTestDB(this).insertDrug(drugs);
			Intent i = new Intent(this, MainRemindActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainRemindActivity
			// in the task. finish() then closes this screen too.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}else{
			// Reached only when every row was completely empty.
			MyToast.show(this, "亲！没有数据！！！", Toast.LENGTH_LONG);
		}
		
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		    finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Back closes the screen directly without saving, and the key is not passed on to
			// super.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 通过弹出菜单来选择一项数据
	 * 
	 * @param context
	 *            上下文路径
	 * @param stringList
	 *            需要显示的数据
	 * @param textView
	 *            显示所选数据的控件
	 */
	public static void showType(final Context context,
			final String[] stringList, final TextView textView) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Index 0 is shown as preselected, but nothing is written until an entry is tapped. A tap
		// writes that entry's text and closes the dialog.
		final int checkedItem = 0;
		builder.setSingleChoiceItems(stringList, checkedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String string = stringList[which];
						textView.setText(string);
						dialog.dismiss();
					}
				});

		builder.show();
	}
	
	/**
	 * 显示时间选择器
	 * @param context 上下文路径
	 * @param tv 点击的textView
	 */
	public static void showTimePicker(Context context,final TextView tv) {

		String currentText = tv.getText().toString().trim();
		// An empty field opens the picker at the current time; otherwise the picker opens at the
		// time already shown.
		if (currentText.equals("")) {
			currentText = DateUtil.getCurrentDate("HH:mm");
		}
		Date date = DateUtil.dateFromString(currentText, "HH:mm");

		MyDialog dialog = new MyDialog(context);

		dialog.setTitle("请选择时间").setTimePicker(date)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						WheelView wv_hour = ((WheelView) view.findViewById(R.id.hour));
						WheelView wv_minute = ((WheelView) view
								.findViewById(R.id.minute));

						DecimalFormat decimal = new DecimalFormat(
								"00");

						String time;

						// The wheels' current item indices are padded to two digits, so hour item
						// 7 and minute item 5 give "07:05".
						time = decimal.format(wv_hour.getCurrentItem()) + ":"
								+ decimal.format(wv_minute.getCurrentItem());

						tv.setText(time);
					}
				});

		dialog.create(null).show();
	}
	
	/**
	 * 设置闹钟提醒
	 * @param _id 提醒的编号
	 * @param title 提醒的内容
	 * @param timeInMiliseconds 首次提醒的时间
	 */
	private void setRemind(String _id,String title,long timeInMiliseconds) {
		 
	    Intent intent;
	    PendingIntent pi;
	 
	    AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	     
	    intent = new Intent();
	    // "Alarm_from" carries the same string that RemindMsgActivity compares against when
	    // choosing to show the drug title instead of the blood glucose text.
	    intent.putExtra("Alarm_from", "RemindAddYaoActivity");
	    intent.putExtra("_id", _id);
	    intent.putExtra("title", title);
	    intent.setClass(this, RemindReceiver.class);
	    // Intents that differ only in their extras match, so each drug's request code, derived
	    // from its id, keeps its alarm apart; RemindYaoActivity.closeRemind derives the same code.
	    pi = PendingIntent.getBroadcast(this, _id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	     
	    // The alarm wakes the device and repeats every 24 hours from the first trigger time.
	    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
	    		timeInMiliseconds, AlarmManager.INTERVAL_DAY, pi);
	}

}
