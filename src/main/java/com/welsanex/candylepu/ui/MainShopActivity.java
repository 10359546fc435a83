/*
 * Opens the shop screen by sending a login request through ConnectionManager, whose reply comes
 * back through su by method name. It then hosts ShopGoodsActivity and ShopServiceActivity as two
 * ViewPager pages, started through a LocalActivityManager, and keeps a MenuBarView in step with
 * the pager in both directions. The manager must get dispatchCreate before init starts the
 * children, and it gets dispatchDestroy in onDestroy.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.adapter.ViewPagerAdapter;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.widgets.MenuBarView;
import com.lantario.framework.util.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainShopActivity extends Activity implements MenuBarView.OnMenuBarListener {

	private LocalActivityManager manager = null;
	private MenuBarView shopMenuBarView = null;
	private ViewPager shopViewPager = null;
	/**
	 * Holds the children's decor views in page order: index 0 is goods and index 1 is service.
	 */
	private ArrayList<View> list = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		
		manager = new LocalActivityManager(this,true);
		manager.dispatchCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}
	
	
	/**
	 * 登录回调，由ConnectionManager按方法名"su"调用
	 */
	public void su(Object object){
		// The reply is read as a map. A "head" of "success" shows a toast, "fail" shows the "body"
		// text, and any other value shows nothing.
		Map<String, Object> map=(Map<String, Object>)object;
		String head = (String)map.get("head");
		if("success".equals(head)){
			MyToast.show(MainShopActivity.this, "会话成功", Toast.LENGTH_SHORT);
		}else if("fail".equals(head)){
			MyToast.show(MainShopActivity.this, (String)map.get("body"), Toast.LENGTH_SHORT);
		}
	}
	
	private void init(){
		//链接商城服务器
		Map<String,String> map=new HashMap<String, String>();
		map.put("username", "test1");
		map.put("password", "YOUR_PASSWORD");
		
		// The callback is named by the string "su" on this activity, so renaming su breaks the
		// delivery of the reply.
		ConnectionManager.getInstance().send("FN01060WL00", "onMobileLogin", map, "su",MainShopActivity.this);
		
		shopViewPager = (ViewPager) findViewById(R.id.shopViewPager);
		
		Intent intentGoods = new Intent(MainShopActivity.this, ShopGoodsActivity.class);
		list.add(getIntentView("ShopGoodsActivity", intentGoods));
		
		Intent intentOrders = new Intent(MainShopActivity.this, ShopServiceActivity.class);
		list.add(getIntentView("ShopServiceActivity", intentOrders));
		
		// The pager is given its adapter before the menu bar is wired, and the menu starts at
		// index 0 to match the first page.
		shopViewPager.setAdapter(new ViewPagerAdapter(list));
		shopViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		//设置menuBarView
		shopMenuBarView = (MenuBarView) findViewById(R.id.shopMenuBar);
		shopMenuBarView.setOnMenuBarListener(MainShopActivity.this);
		shopMenuBarView.setSelectedIndex(0);
	}
	
	private View getIntentView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	
	public int getMenuIndexSelected() {
		return shopViewPager.getCurrentItem();
	}
	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// Skips moving when the tapped index is already showing, because a page change sets the
		// menu index again.
		if(menuIndex != getMenuIndexSelected()) {
			shopViewPager.setCurrentItem(menuIndex);
		}
		
	}
	
	class MyPagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the menu highlight in step when the user swipes between pages.
			shopMenuBarView.setSelectedIndex(position);
		}
		
	}

}
