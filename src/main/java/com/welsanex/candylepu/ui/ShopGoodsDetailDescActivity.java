/*
 * Shows a product's detail screen: it reads a product id from the launching Intent, asks the
 * server for that product, and fills the screen from the reply. Each entry in the reply's
 * productDetail list becomes one padded text row plus a one-pixel divider, appended to a
 * LinearLayout. The introduction HTML has its "upload" paths rewritten onto the host and is
 * rendered in a WebView. The rows and the WebView are filled only in shopNetDesc, after the
 * request started in init.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.ShopGoods;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.DpPxUtils;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantario.framework.util.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * [网购详情界面]
 */
public class ShopGoodsDetailDescActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener {
	/**
	 * Taken from the "productId" Intent extra; when it is null or empty, no request is sent and
	 * the screen keeps only its top bar.
	 */
	private String productId;
	private ShopGoods shopGoods;
	/**
	 * Container that gets the attribute rows and dividers; shopNetDesc adds to it and never clears
	 * it.
	 */
	@ViewInject(R.id.shop_desc_ll)
	private LinearLayout shop_desc_ll;
	@ViewInject(R.id.shop_desc_webview)
	private WebView shop_desc_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_goods_detail_desc);
		this.productId = getIntent().getStringExtra("productId");
		// Must run after setContentView, because injection looks up the annotated views in the
		// layout that was just set.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.goodsDetailDescTopBar);
		topbar.setTopbarTitle("详情查看");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();

		// 调用网购详情接口
		if (!TextUtils.isEmpty(productId)) {
			// Sent only when there is a product id; "shopNetDesc" matches the name of the public
			// shopNetDesc(Object) method, so that method must keep its name and stay public.
			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", productId);
			ConnectionManager.getInstance().send("FN02030WL00",
					"queryProductInfo", map, "shopNetDesc", this,
					ShopGoods.class);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void shopNetDesc(Object obj) {
		// The reply is cast straight to ShopGoods; a null reply leaves the screen unchanged.
		shopGoods = (ShopGoods) obj;
		if (null != shopGoods) {
			// Each attribute gives two children, a text row and a divider, so n details add 2n
			// views to shop_desc_ll.
			for (int i = 0; i < shopGoods.productDetail.size(); i++) {
				LinearLayout mLayout = new LinearLayout(this);
				mLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Padding is in dp and converted to pixels: 20 dp on the sides and 5 dp at the top
				// and bottom.
				mLayout.setPadding(DpPxUtils.dip2px(this, 20),
						DpPxUtils.dip2px(this, 5),
						DpPxUtils.dip2px(this, 20),
						DpPxUtils.dip2px(this, 5));
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(this);
				textView.setTextColor(getResources().getColor(R.color.typeface));
				textView.setText(shopGoods.productDetail.get(i).ATTRIBUTE
						+ "   "
						+ shopGoods.productDetail.get(i).ATTRIBUTE_CONTENT);
				mLayout.addView(textView, p);

				LinearLayout.LayoutParams pLL = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Height 1 is a raw pixel value, which makes the white divider line one pixel
				// thick.
				LinearLayout.LayoutParams pV = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);

				View view = new View(this);
				view.setBackgroundColor(getResources().getColor(R.color.white));
				shop_desc_ll.addView(mLayout, pLL);
				shop_desc_ll.addView(view, pV);
			}

			// 使用宽视口
			shop_desc_webview.getSettings().setUseWideViewPort(true);

			// 设置WebView默认使用的页面布局算法
			shop_desc_webview.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			// 设置适应屏幕
			shop_desc_webview.getSettings().setLoadWithOverviewMode(true);

			// 设置支持 js
			shop_desc_webview.getSettings().setJavaScriptEnabled(true);

			// 设置支持缩放
			shop_desc_webview.getSettings().setSupportZoom(true);

			// 设置此属性可以控制网页放大缩小的控制条的出现
			shop_desc_webview.getSettings().setBuiltInZoomControls(true);

			// 加载网页
			String content = shopGoods.productIntroduction.CONTENT;
			// replaceAll treats "upload" as a regular expression and replaces every match, so
			// "upload/a.jpg" becomes HOST_NAME + "/Ecare/upload/a.jpg".
			String newContent = content.replaceAll("upload",
					ContextUtils.HOST_NAME + "/Ecare/upload");
			// HTML is passed as a string, not loaded from a URL; the string "null" is given as the
			// base URL.
			shop_desc_webview.loadDataWithBaseURL("null", newContent,
					"text/html", "utf-8", null);
		}
	}

	/*
	 * 顶部左侧按钮点击事件
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
}
