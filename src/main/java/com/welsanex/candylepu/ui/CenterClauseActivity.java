/*
 * Shows the service terms from the bundled asset page in a WebView with JavaScript off and zoom
 * on; the top bar's left button and the back key both close the screen.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 个人中心    服务条款
 * 
 */

public class CenterClauseActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener {

	@ViewInject(R.id.clause_webview)
	private WebView thisWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_clause);

		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerClauseTopBar);
		topbar.setTopbarTitle("服务条款");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();

		// 把当前的View注入到xutils的框架内
		ViewUtils.inject(this);
		// 设置当前的WebView不支持JS
		thisWeb.getSettings().setJavaScriptEnabled(false);
		// 设置WebView支持缩放
		thisWeb.getSettings().setSupportZoom(true);
		// 设置支持内置的缩放控件
		thisWeb.getSettings().setBuiltInZoomControls(true);
		thisWeb.loadUrl("file:///android_asset/protocol.html");

	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back finishes the activity at once; it does not step back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
