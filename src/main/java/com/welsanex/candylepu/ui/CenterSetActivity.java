/*
 * Settings screen with two checkboxes backed by the "Cache" and "update" booleans in the "config"
 * preferences, both true when unset. The checked state is the inverse of the stored flag: a
 * checked box means automatic deletion or updating is off, and the background shows
 * center_check_yes while the flag is true. init reads the flags, sets each box's background and
 * checked state, and only then attaches the listeners, which on every change write the new flag,
 * swap the drawable and show a toast.
 */
package com.welsanex.candylepu.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * setBackground(Drawable) needs API 16, which this annotation marks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CenterSetActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener {
	private SharedPreferences sp;
	@ViewInject(value=R.id.set_cache)
	private CheckBox setCache;
	@ViewInject(value=R.id.set_update)
	private CheckBox setUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_set);
		init();
	}

	private void init(){
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerSetTopBar);
		topbar.setTopbarTitle("基本设置");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		ViewUtils.inject(this); //xUtils content
		
		if(sp.getBoolean("Cache", true)){
			setCache.setBackground(getResources().getDrawable(R.drawable.center_check_yes));
		}else{
			setCache.setBackground(getResources().getDrawable(R.drawable.center_check_no));
		}
		// Inverted on purpose: a stored true leaves the box unchecked. This is set before the
		// listener is attached so loading does not rewrite the preference or show a toast.
		setCache.setChecked(!sp.getBoolean("Cache", true));
		setCache.setOnCheckedChangeListener(cacheListenner);
		

		if(sp.getBoolean("update", true)){
			setUpdate.setBackground(getResources().getDrawable(R.drawable.center_check_yes));
		}else{
			setUpdate.setBackground(getResources().getDrawable(R.drawable.center_check_no));
		}
		setUpdate.setChecked(!sp.getBoolean("update", true));
		setUpdate.setOnCheckedChangeListener(updateListenner);
		
	}
	/**
	 * * ====check change listenner=========================================================
	 */	
	private CompoundButton.OnCheckedChangeListener cacheListenner = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor edit = sp.edit();
			// Checked stores false (feature off) and unchecked stores true, keeping the inversion
			// used in init.
			if (isChecked){
				Toast.makeText(CenterSetActivity.this, "不进行自动删除", Toast.LENGTH_SHORT).show();
				edit.putBoolean("Cache",false);
				setCache.setBackground(getResources().getDrawable(R.drawable.center_check_no));
			}else{
				Toast.makeText(CenterSetActivity.this, "需进行自动删除", Toast.LENGTH_SHORT).show();
				edit.putBoolean("Cache",true);
				setCache.setBackground(getResources().getDrawable(R.drawable.center_check_yes));
			}
			// commit writes synchronously, so any later read of "config" sees the new value.
			edit.commit();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener updateListenner = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor edit = sp.edit();
			// Same inverted mapping as the cache box, applied to the "update" flag.
			if (isChecked){
				Toast.makeText(CenterSetActivity.this, "不进行自动更新", Toast.LENGTH_SHORT).show();
				edit.putBoolean("update",false);
				setUpdate.setBackground(getResources().getDrawable(R.drawable.center_check_no));
			}else{
				Toast.makeText(CenterSetActivity.this, "需进行自动更新", Toast.LENGTH_SHORT).show();
				edit.putBoolean("update",true);
				setUpdate.setBackground(getResources().getDrawable(R.drawable.center_check_yes));
			}
			edit.commit();
		}
	};
	/**
	 * ====返回按钮================================================================================
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	/**
	 * =====物理按键=============================================================================================
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back finishes the screen like the top-bar left button; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
