/*
 * Collects a consignee's name, phone, region and street for a new or edited delivery address and
 * sends it. The updateAddress_String extra sets the mode: "two" prefills the fields from extras
 * and saves through UpdateAddressMethod, while "one" saves through AddAddressMethod. The region
 * box cannot be typed in. Tapping it opens the province list, which leads through the city and
 * area lists and returns province, city and area names and ids to this form, through onCreate or
 * onNewIntent. The ids wait in fields until the top bar's right text validates the form, sends it
 * and brings the address list forward.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lantario.framework.util.ConnectionManager;
import com.lantario.framework.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class ShopAddAddcessActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener, CustomTopBar.OnTopbarRightTextListener {
	/**
	 * The launching intent. onNewIntent does not replace it, so USER_ID and UUID read at save time
	 * come from the first launch.
	 */
	private Intent intent;
	/**
	 * Mode flag passed through the picker and back: "one" adds and "two" edits. Any other value
	 * means a save tap that passes validation sends nothing.
	 */
	private String updateAddress_String;
	private EditText mName;
	private EditText mPhone;
	private EditText mAddcess;
	private EditText mAddcessDel;
	private EditText mCode;
	/**
	 * Region ids from the area list. They stay null until a region is picked while this form
	 * exists, and they are sent as PROVINCE_CODE, CITY_CODE and AREA_CODE.
	 */
	private String provinceId;
	private String cityId;
	private String areaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_addcess);
		
		intent = getIntent();
		updateAddress_String = intent.getStringExtra("updateAddress_String");
		
		init();
	}

	private void init() {
		CustomTopBar tBar = (CustomTopBar)findViewById(R.id.shopAddAddcessTopBar);
		tBar.setTopbarTitle("新增地址");
		tBar.setOnTopbarLeftButtonListener(this);
		tBar.setRightButtonGone();//隐藏右边的按钮
		tBar.setRightText("完成");
		tBar.setOnTopbarRightTextListener(this);
		
		mName = (EditText)findViewById(R.id.add_addcess_name);
		mPhone = (EditText)findViewById(R.id.add_addcess_phone);
		mAddcess = (EditText)findViewById(R.id.add_addcess_address);
		mAddcessDel = (EditText)findViewById(R.id.add_addcess_del);
		mCode = (EditText)findViewById(R.id.add_addcess_code);
		//修改地址时得到传值
		if ("two".equals(updateAddress_String)) {
			// Edit mode leaves the region box empty, and that box only gets text from the picker,
			// so a region must be picked before the save check passes.
			mName.setText(intent.getStringExtra("CONSIGNEE_NAME"));
			mPhone.setText(intent.getStringExtra("MOBILE"));
			mAddcessDel.setText(intent.getStringExtra("ADDRESS"));
			mCode.setText(intent.getStringExtra("AREA_CODE"));
		}
		// With focus off, a tap reaches the click listener instead of raising the keyboard, so the
		// region text can only come from the picker.
		mAddcess.setFocusable(false);
		//焦点被禁止,点击后跳转到省份选择
		mAddcess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到级联菜单
				Intent intent = new Intent(ShopAddAddcessActivity.this, ShopAddcessProActivity.class);
				//传值     "新增地址还是修改地址"
				intent.putExtra("updateAddress_String", updateAddress_String);
				// UUID and USER_ID are passed down each picker level so the area list can hand
				// them back to this form.
				intent.putExtra("UUID", getIntent().getStringExtra("UUID"));
				intent.putExtra("USER_ID", getIntent().getStringExtra("USER_ID"));
				startActivity(intent);
			}
		});
		
		//从辖区选择返回时得到的值
		if ("MapAddress".equals(intent.getStringExtra("Address_String"))) {
			// Runs when the area list's CLEAR_TOP|SINGLE_TOP launch found no form on the stack and
			// created this one. Names A, B and C show as "A B C", and the area id also fills the
			// code box.
			String provinceName = intent.getStringExtra("PROVINCE_NAME");
			String cityName = intent.getStringExtra("CITY_NAME");
			String areaName = intent.getStringExtra("AREA_NAME");
			provinceId = intent.getStringExtra("PROVINCE_ID");
			cityId = intent.getStringExtra("CITY_ID");
			areaId = intent.getStringExtra("AREA_ID");
			mAddcess.setText(provinceName+" "+cityName+" "+areaName);
			mCode.setText(areaId);
		}
	}

	/**
	 * The area list hands the chosen region back to this same form, so what was typed or
	 * prefilled stays.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Mirrors the region branch in init but reads the new intent. mCode is overwritten with
		// the area id even if edit mode prefilled it.
		if ("MapAddress".equals(newIntent.getStringExtra("Address_String"))) {
			provinceId = newIntent.getStringExtra("PROVINCE_ID");
			cityId = newIntent.getStringExtra("CITY_ID");
			areaId = newIntent.getStringExtra("AREA_ID");
			mAddcess.setText(newIntent.getStringExtra("PROVINCE_NAME") + " " + newIntent.getStringExtra("CITY_NAME")
					+ " " + newIntent.getStringExtra("AREA_NAME"));
			mCode.setText(areaId);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public void onTopbarRightTextSelected() {
		// Checks run in order, and only the first empty field gets a toast. Values are trimmed, so
		// a field holding only spaces counts as empty.
		if (TextUtils.isEmpty(mName.getText().toString().trim())) {
			MyToast.show(this, "请收件人姓名", Toast.LENGTH_SHORT);
		}else if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
			MyToast.show(this, "请输入手机号", Toast.LENGTH_SHORT);
		}else if (TextUtils.isEmpty(mAddcess.getText().toString().trim())) {
			MyToast.show(this, "请选择地区信息", Toast.LENGTH_SHORT);
		}else if (TextUtils.isEmpty(mAddcessDel.getText().toString().trim())) {
			MyToast.show(this, "请输入街道信息", Toast.LENGTH_SHORT);
		}else {
			if ("one".equals(updateAddress_String)) {
				AddAddressMethod();
			}else if ("two".equals(updateAddress_String)) {
				UpdateAddressMethod();
			}
		}
	}

	//////////////////////////修改地址
	private void UpdateAddressMethod() {
		// The fields are packed into one map, turned into JSON and sent as the single
		// jsonSbtConsigneeInfo parameter. TEL is always empty.
		Map<String, String> mapString = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		mapString.put("CONSIGNEE_NAME", mName.getText().toString().trim());
		mapString.put("MOBILE", mPhone.getText().toString().trim());
		mapString.put("TEL", "");
		mapString.put("ADDRESS", mAddcessDel.getText().toString().trim());
		mapString.put("PROVINCE_CODE", provinceId);
		mapString.put("CITY_CODE", cityId);
		mapString.put("AREA_CODE", areaId);
		// The edit request adds USER_ID and UUID from the launching intent, and the add request
		// leaves them out.
		mapString.put("USER_ID", intent.getStringExtra("USER_ID"));
		mapString.put("UUID", intent.getStringExtra("UUID"));

		map.put("jsonSbtConsigneeInfo", JsonUtil.convertObjectToJson(mapString));
		// No callback name is passed, and the code goes straight on to open the address list.
		ConnectionManager.getInstance().send("FN06020WD00", "updateReceiptInformationMobile", map);
		
		Intent intent=new Intent(this,ShopGuanliAddcessActivity.class);
		//清除其上的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// If the address list is already in the task, CLEAR_TOP closes this form and anything else
		// above it, so back does not return here.
		startActivity(intent);
	}
	
	///////////////////////////增加地址
	private void AddAddressMethod() {
		Map<String, String> mapString = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		mapString.put("CONSIGNEE_NAME", mName.getText().toString().trim());
		mapString.put("MOBILE", mPhone.getText().toString().trim());
		mapString.put("TEL", "");
		mapString.put("ADDRESS", mAddcessDel.getText().toString().trim());
		mapString.put("PROVINCE_CODE", provinceId);
		mapString.put("CITY_CODE", cityId);
		mapString.put("AREA_CODE", areaId);
		
		map.put("jsonSbtConsigneeInfo", JsonUtil.convertObjectToJson(mapString));
		// Uses the same service method and parameter key as the edit path. Only the map contents
		// differ.
		ConnectionManager.getInstance().send("FN06020WD00", "updateReceiptInformationMobile", map);
		
		Intent intent=new Intent(this,ShopGuanliAddcessActivity.class);
		//清除其上的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
