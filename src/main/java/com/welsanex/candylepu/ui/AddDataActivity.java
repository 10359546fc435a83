/*
 * Form screen for entering one blood glucose reading with its date, time, meal and optional drink,
 * food, fruit and drug entries. init injects the views, fills date and time from the clock,
 * derives a default meal from that time, and routes every click to one shared listener. Picker
 * fields open dialogs that write the chosen value back into their TextView. The confirm button
 * checks the "loginSuccess" flag in the "config" preferences. Both save paths build and validate a
 * BloodTest the same way; a logged-in save goes to the database through BloodTestDB, any other
 * save is added to MyApplication.bloodTests, and either success closes the screen.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.MyApplication;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.TimeShowUtils;
import com.welsanex.candylepu.utils.DateType;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.utils.MyDialog;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.welsanex.candylepu.widgets.wheel.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.Date;

public class AddDataActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener{
	@ViewInject(R.id.add_data_date)
	private TextView mDataDate;
	@ViewInject(R.id.add_data_time)
	private TextView mDataTime;
	@ViewInject(R.id.add_data_meal)
	private TextView mDataMeal;
	@ViewInject(R.id.add_data_drink)
	private TextView mDataDrink;
	@ViewInject(R.id.add_data_food)
	private TextView mDataFood;
	@ViewInject(R.id.add_data_fruit)
	private TextView mDataFruit;
	@ViewInject(R.id.add_data_yao)
	private TextView mDataYao;
	
	@ViewInject(R.id.add_data_blood_value)
	private EditText mBloodValue;
	@ViewInject(R.id.add_data_drink_value)
	private EditText mDrinkValue;
	@ViewInject(R.id.add_data_food_value)
	private EditText mFoodValue;
	@ViewInject(R.id.add_data_fruit_value)
	private EditText mFruitValue;
	@ViewInject(R.id.add_data_yao_value)
	private EditText mYaoValue;
	
	@ViewInject(R.id.add_data_button_sure)
	private Button mButtonSure;
	
	/**
	 * Index preselected in the meal picker; showMealPicker resets it to showMealByTime each time,
	 * so a meal chosen earlier by hand is not the checked item on reopen.
	 */
	private int mSelectMeal = 0;
	/** 餐食选项*/
	private String[] mMealArray = null;
	/** 通过系统时间算出默认的 餐食*/
	private int  showMealByTime;
	/**
	 * Holds the "loginSuccess" flag and "u_id" read when the confirm button is pressed.
	 */
	private SharedPreferences sp;
	/** 得到当前时间*/
	private String currentDateTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_data);
		init();
	}
	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.addDataTopBar);
		topbar.setTopbarTitle("添加数据");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		
		sp =getSharedPreferences("config", MODE_PRIVATE);
		// Must run before any @ViewInject field is touched below, or those fields are still null.
		ViewUtils.inject(this);
		mMealArray = getResources().getStringArray(R.array.add_data_meal);//加载餐食选项
		
		// 设置填写数据输入框的默认显示
		mDataDate.setText(DateUtil.getCurrentDate("yyyy-MM-dd"));
		currentDateTime = DateUtil.getCurrentDate("HH:mm");
		mDataTime.setText(currentDateTime);
		
		// 判断显示何种餐食
		showMealByTime = TimeShowUtils.showMealByTime(currentDateTime);
		// showMealByTime is used as an index into mMealArray, so it has to stay within that
		// array's bounds.
		mDataMeal.setText(mMealArray[showMealByTime]);
		
		// 设置View的点击监听
		mDataDate.setOnClickListener(new MyViewOnclicklistener());
		mDataTime.setOnClickListener(new MyViewOnclicklistener());
		mDataMeal.setOnClickListener(new MyViewOnclicklistener());
		mDataDrink.setOnClickListener(new MyViewOnclicklistener());
		mDataFood.setOnClickListener(new MyViewOnclicklistener());
		mDataFruit.setOnClickListener(new MyViewOnclicklistener());
		mDataYao.setOnClickListener(new MyViewOnclicklistener());
		
		// The value fields have no case in MyViewOnclicklistener's switch, so their clicks fall to
		// default and do nothing.
		mBloodValue.setOnClickListener(new MyViewOnclicklistener());
		mDrinkValue.setOnClickListener(new MyViewOnclicklistener());
		mFoodValue.setOnClickListener(new MyViewOnclicklistener());
		mFruitValue.setOnClickListener(new MyViewOnclicklistener());
		mYaoValue.setOnClickListener(new MyViewOnclicklistener());
		
		mButtonSure.setOnClickListener(new MyViewOnclicklistener());
		
	}
	
	/****************************************** 数据保存******************************************************/
	/**
	 * 进行未登录状态的数据存储、
	 */
	private void UnloginSaveData(String uid){
		// Saves an unsynced record to MyApplication.bloodTests instead of the database; the steps
		// up to the drug field match LoginSaveData.
		BloodTest bloodTest = new BloodTest();
		bloodTest.uid = uid;
		bloodTest.sync = 0;
		
		String date = mDataDate.getText().toString().trim();
		bloodTest.date = date;
		// Relies on the exact yyyy-MM-dd layout that init and the date picker both write:
		// characters 0 to 7 give "yyyy-MM", and characters 8 to 10 give the day, so "07" becomes
		// 7.
		bloodTest.dateMonth = date.substring(0, 7);
		bloodTest.day = Integer.valueOf(date.substring(8, 10));
		
		// Seconds are always stored as zero, so "08:30" is saved as "08:30:00".
		bloodTest.time = mDataTime.getText().toString().trim() + ":00";
		String mealStr = mDataMeal.getText().toString().trim();
		// Maps the shown label back to its index; there is no break, so the last matching entry
		// wins.
		for(int i=0;i<mMealArray.length;i++) {
			if(mealStr.equals(mMealArray[i])) {
				bloodTest.meal = i;
			}
		}
		bloodTest.bloodValue = mBloodValue.getText().toString().trim();
		// An empty value stops the save with a toast and leaves the form open for editing.
		if ("".equals(bloodTest.bloodValue)||bloodTest.bloodValue==null){
			MyToast.show(AddDataActivity.this, "测量值忘填了吧，亲！！！", Toast.LENGTH_SHORT);
			return;
		}	
		// The accepted range is exclusive on both ends: 1.1 and 33.3 themselves are rejected, and
		// so is text that is no number, such as a lone ".".
		// Returning leaves the activity open so the value can be corrected.
		try {
			if (Double.valueOf(bloodTest.bloodValue)<=1.1 || Double.valueOf(bloodTest.bloodValue)>=33.3){
				MyToast.show(AddDataActivity.this, "不是测量真实值吧，亲！！！", Toast.LENGTH_SHORT);
				return;
			}
		} catch (NumberFormatException e) {
			MyToast.show(AddDataActivity.this, "不是测量真实值吧，亲！！！", Toast.LENGTH_SHORT);
			return;
		}
		// Each extra is stored as "type@amount", so type "啤酒" with amount "2" gives "啤酒@2"; an
		// empty amount still leaves a trailing "@".
		bloodTest.wine = mDataDrink.getText().toString().trim()+"@"+mDrinkValue.getText().toString().trim();
		bloodTest.food = mDataFood.getText().toString().trim()+"@"+mFoodValue.getText().toString().trim();
		bloodTest.fruit = mDataFruit.getText().toString().trim()+"@"+mFruitValue.getText().toString().trim();
		bloodTest.drug = mDataYao.getText().toString().trim()+"@"+mYaoValue.getText().toString().trim();
		
		// Only this in-app collection receives the record here; nothing is written to the
		// database.
		MyApplication.bloodTests.add(bloodTest);
		MyToast.show(AddDataActivity.this, "使用数据保存成功", Toast.LENGTH_SHORT);
		//返回上一页面
		finish();				
	}
	/**
	 * 进行登录状态的数据存储
	 */
	private void LoginSaveData(String uid){
		// Same building and validation steps as UnloginSaveData; only the final store differs, so
		// a change to the checks belongs in both methods.
		BloodTest bloodTest = new BloodTest();
		bloodTest.uid = uid;
		bloodTest.sync = 0;
		
		String date = mDataDate.getText().toString().trim();
		bloodTest.date = date;
		bloodTest.dateMonth = date.substring(0, 7);
		bloodTest.day = Integer.valueOf(date.substring(8, 10));
		
		bloodTest.time = mDataTime.getText().toString().trim() + ":00";
		String mealStr = mDataMeal.getText().toString().trim();
		for(int i=0;i<mMealArray.length;i++) {
			if(mealStr.equals(mMealArray[i])) {
				bloodTest.meal = i;
			}
		}
		bloodTest.bloodValue = mBloodValue.getText().toString().trim();
		if ("".equals(bloodTest.bloodValue)||bloodTest.bloodValue==null){
			MyToast.show(AddDataActivity.this, "测量值忘填了吧，亲！！！", Toast.LENGTH_SHORT);
			return;
		}	
		try {
			if (Double.valueOf(bloodTest.bloodValue)<=1.1 || Double.valueOf(bloodTest.bloodValue)>=33.3){
				MyToast.show(AddDataActivity.this, "不是测量真实值吧，亲！！！", Toast.LENGTH_SHORT);
				return;
			}
		} catch (NumberFormatException e) {
			MyToast.show(AddDataActivity.this, "不是测量真实值吧，亲！！！", Toast.LENGTH_SHORT);
			return;
		}
		bloodTest.wine = mDataDrink.getText().toString().trim()+"@"+mDrinkValue.getText().toString().trim();
		bloodTest.food = mDataFood.getText().toString().trim()+"@"+mFoodValue.getText().toString().trim();
		bloodTest.fruit = mDataFruit.getText().toString().trim()+"@"+mFruitValue.getText().toString().trim();
		bloodTest.drug = mDataYao.getText().toString().trim()+"@"+mYaoValue.getText().toString().trim();
		
		// The record is inserted with sync 0.
		new BloodTestDB(AddDataActivity.this).insertBloodData(bloodTest);
		MyToast.show(AddDataActivity.this, "真实数据保存成功", Toast.LENGTH_SHORT);
		//返回上一页面
		finish();				
	}
	/******************************************Top****************************************************/
	/**
	 *  顶部返回键
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		// Closes without saving, so any typed input is dropped.
		finish();
		
	}
	/********************************************各个按钮点击函数****************************************************/
	/**
	 * 点击 选择日期
	 */
	public void showDatePicker() {
		// An empty field falls back to today so the picker always has a starting date.
		String dateStr = mDataDate.getText().toString().trim();
		if(dateStr.equals("")) {
			dateStr = DateUtil.getCurrentDate("yyyy-MM-dd");
		}
		Date date = DateUtil.dateFromString(dateStr, "yyyy-MM-dd");
		MyDialog dialog = new MyDialog(this).setTitle("请选择日期")
											.setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
											.setNegativeButton(R.string.cancel, null)
											.setPositiveButton(R.string.ok, new Button.OnClickListener() {
												@Override
												public void onClick(View v) {
													WheelView wv_year = (WheelView) v.findViewById(R.id.year);
													WheelView wv_month = (WheelView) v.findViewById(R.id.month);
													WheelView wv_day = (WheelView) v.findViewById(R.id.day);
														
													DecimalFormat decimal = new DecimalFormat("00");
													// Wheel items are offsets, not values: the year adds
													// 1900, and month and day add 1 with zero padding,
													// so month item 2 and day item 6 become "03" and
													// "07".
													String date = (wv_year.getCurrentItem()+1900)+"-"+
																	decimal.format((wv_month.getCurrentItem()+1))+"-"+
																	decimal.format((wv_day.getCurrentItem()+1));
														
													Date d = DateUtil.dateFromString(date, "yyyy-MM-dd");
													Date current = new Date(System.currentTimeMillis());
													// The parsed date is midnight, so today passes this
													// check; a later date only shows a toast and keeps
													// the previous text.
													if(d.after(current)) {
														Toast.makeText(AddDataActivity.this, "选择日期不能晚于当前日期", Toast.LENGTH_SHORT).show();
													} else {
														mDataDate.setText(date);
													}
												}
		});
		dialog.create(null).show();
	
	}
	/**
	 * 时间选择器 
	 */
	public void showTimePicker() {
		String dateStr = mDataTime.getText().toString().trim();
		if(dateStr.equals("")) {
			dateStr = DateUtil.getCurrentDate("HH:mm");
		}
		Date date = DateUtil.dateFromString(dateStr,"HH:mm");
		MyDialog dialog = new MyDialog(this).setTitle("请选择时间")
											.setTimePicker(date)
											.setNegativeButton(R.string.cancel, null)
											.setPositiveButton(R.string.ok, new Button.OnClickListener() {
												@Override
												public void onClick(View v) {
													WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
													WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
													DecimalFormat decimal = new DecimalFormat("00");
													// Hour and minute items are used directly as values
													// with zero padding, so items 8 and 5 give "08:05".
													String date = decimal.format(wv_hour.getCurrentItem())+":"+decimal.format(wv_minute.getCurrentItem());
													mDataTime.setText(date);
													
													// Picking a time also re-derives the meal, replacing
													// any meal chosen earlier by hand.
													showMealByTime = TimeShowUtils.showMealByTime(date);
													mDataMeal.setText(mMealArray[showMealByTime]);
												}
		});
		dialog.create(null).show();
	}
	/**
	 * 弹出选择窗口 选择测量的餐食类型、
	 */
	public void showMealPicker() {
				
		MyDialog dialog = new MyDialog(this);
		dialog.setTitle(R.string.choose_meal_title);
		// The assignment inside the argument makes the time-derived meal the checked item,
		// whatever the meal field currently shows.
		dialog.setSingleChoiceItems(mMealArray, 
					  				mSelectMeal = showMealByTime, 
					  				new DialogInterface.OnClickListener() {
										String[] stringArray = mMealArray;
										int checkedItem = mSelectMeal;
											@Override
											public void onClick(DialogInterface dialog, int which) {
												checkedItem= which;
												// Each tap writes the label straight into the meal
												// field.
												String meal = stringArray[which];
												mDataMeal.setText(meal);
											}
						});
		dialog.create(null).show();
	}
	/**
	 * 弹出列表，选择食物、饮料、药等的类型等
	 */
	public void showType(Context context,final String[] stringList, final TextView textView){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		// Item 0 is always preselected, whatever the field shows; a tap writes the choice and
		// closes the list.
		builder.setSingleChoiceItems(stringList, 0, new DialogInterface.OnClickListener() {
		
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
	 * One handler for every clickable view, choosing a dialog or action by view id; it holds no
	 * state, so creating a separate instance per view changes nothing.
	 */
	class MyViewOnclicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 首先得到点击View的ID
			int rid = v.getId();
			// 根据rid的类型，弹出不同类型的Dialog，来实现数据的选择，
			switch (rid) {
			case R.id.add_data_date:
				showDatePicker();
				//点击后弹出滚轮方式的日期选择器，选择需要的日期，然后填入对应输入框中
				break;
			case R.id.add_data_time:
				//点击后获得滚轮方式的时间选择器，选择需要的时间，然后填入对应输入框中
				showTimePicker();
				break;
			case R.id.add_data_meal:
				//默认选中按时间算出的餐食，选择需要的餐食后填入对应输入框中
				showMealPicker();
				break;
			case R.id.add_data_drink:
				// The choice lists are fixed here and rebuilt on each click.
				String[] drinkList={"白酒","红酒","啤酒"};
				showType(AddDataActivity.this, drinkList, mDataDrink);
				break;
			case R.id.add_data_food:
				String[] foodList={"米饭","馒头","烧饼"};
				showType(AddDataActivity.this, foodList, mDataFood);
				break;
			case R.id.add_data_fruit:
				String[] fruitList={"苹果","西瓜","水蜜桃"};
				showType(AddDataActivity.this, fruitList, mDataFruit);
				break;
			case R.id.add_data_yao:
				String[] yaoList={"消炎药","止痛药","胰岛素"};
				showType(AddDataActivity.this, yaoList, mDataYao);
				break;
			/********************************* 保存数据按钮，判断是否登录进行存储********************************/	
			case R.id.add_data_button_sure:
				// The login flag only picks where the record goes; both branches read "u_id" with
				// the same fallback when it is absent.
				if (sp.getBoolean("loginSuccess", false)){					
						MyToast.show(AddDataActivity.this, "已登录", Toast.LENGTH_SHORT);
						String uid = sp.getString("u_id","123456789");		
						//真实数据保存			
						LoginSaveData(uid);
				}else{
						MyToast.show(AddDataActivity.this, "未登录",Toast.LENGTH_SHORT);
						String uid = sp.getString("u_id","123456789");	
						UnloginSaveData(uid);
				}
				break;
			default:
				break;
			}
		}
		
	}
}
