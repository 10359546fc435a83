/*
 * Confirms a submitted order with a three-second notice, then opens the main shop screen with
 * CLEAR_TOP and finishes itself. The back key is blocked and the top bar's left button does
 * nothing, so the timer is the only way out.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.CustomTopBar;

public class ShopAccountDialogActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener {

	private TextView shopAccountDialog;
	/**
	 * Replaced on each resume; onPause interrupts whichever thread was started last.
	 */
	private Thread timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_account_dialog);
		init();
	}

	/**
	 * 功能：初始化
	 */
	private void init() {

		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.shopAccountDialogTopBar);
		topbar.setTopbarTitle("温馨提示");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		shopAccountDialog = (TextView) findViewById(R.id.shopAccountDialog);
		shopAccountDialog.setText("3秒后返回主页...");

		// Runs on every resume, with a fresh timer each time; onPause stops it. The navigation goes
		// through runOnUiThread because it starts an activity.
		timer = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupt during this sleep lands in the catch below, so the runnable is
					// never posted and no navigation happens.
					Thread.sleep(3000);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(
									ShopAccountDialogActivity.this,
									MainShopActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 0);
							finish();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		});
		timer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.interrupt();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			// Returning false without calling super keeps the back key from reaching the default
			// handling that would close the screen.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
