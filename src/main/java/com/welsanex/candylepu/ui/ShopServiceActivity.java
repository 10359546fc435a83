/*
 * Shows the order screen. The top bar's left button closes it, and its right text opens the
 * address list. Four order-status rows each get their own MyViewOnclicklistener instance.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.CustomTopBar;

/**
 * [网购订单界面]
 */
public class ShopServiceActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener,
		CustomTopBar.OnTopbarRightTextListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_service);
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.shopTopBar);
		topbar.setTopbarTitle("我的订单");
		topbar.setOnTopbarLeftButtonListener(this);
		// The right-hand text replaces the right button, which is hidden on the next line.
		topbar.setRightText("地址管理");
		topbar.setRightButtonGone();
		topbar.setOnTopbarRightTextListener(this);

		RelativeLayout no_pay = (RelativeLayout) findViewById(R.id.no_pay);
		RelativeLayout no_send = (RelativeLayout) findViewById(R.id.no_send);
		RelativeLayout yes_send = (RelativeLayout) findViewById(R.id.yes_send);
		RelativeLayout yes_finish = (RelativeLayout) findViewById(R.id.yes_finish);

		// Each row gets a new listener instance, and all four are handled by the same onClick.
		no_pay.setOnClickListener(new MyViewOnclicklistener());
		no_send.setOnClickListener(new MyViewOnclicklistener());
		yes_send.setOnClickListener(new MyViewOnclicklistener());
		yes_finish.setOnClickListener(new MyViewOnclicklistener());
	}

	/*
	 * 顶部左侧按钮点击事件
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	/*
	 * 顶部地址管理点击事件
	 */
	@Override
	public void onTopbarRightTextSelected() {
		// This screen stays open under the address list, so going back from that list returns
		// here.
		Intent intentShop = new Intent(this, ShopGuanliAddcessActivity.class);
		startActivity(intentShop);
	}

	// 订单分类点击事件（暂无操作）
	class MyViewOnclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only a default branch exists, so every click returns at once, whatever the row id.
			switch (v.getId()) {
			default:
				return;
			}
		}
	}
}
