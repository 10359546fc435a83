/*
 * Hosts two child activities, RemindTestActivity and RemindYaoActivity, as the two pages of a
 * ViewPager, with a MenuBarView and two image-and-text tabs kept in step with the current page. A
 * LocalActivityManager starts each child and hands its decor view to the pager adapter. A menu tap
 * moves the pager, and a page change restyles the tabs and sets the menu index. The manager must
 * be created and given dispatchCreate before init starts the children, and onDestroy passes the
 * destroy on to them.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.adapter.ViewPagerAdapter;
import com.welsanex.candylepu.widgets.MenuBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MainRemindActivity extends Activity implements MenuBarView.OnMenuBarListener {

	@ViewInject(R.id.remind_blood_menu_image)
	private ImageView bloodMenuImage;
	@ViewInject(R.id.remind_blood_menu_text)
	private TextView bloodMenuText;
	@ViewInject(R.id.remind_yao_menu_image)
	private ImageView yaoMenuImage;
	@ViewInject(R.id.remind_yao_menu_text)
	private TextView yaoMenuText;
	
	private Context context = null;
	private LocalActivityManager manager = null;
	private ViewPager remindViewPager = null;
	private MenuBarView remindMenuBarView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		
		context = this;
		
		manager = new LocalActivityManager(this,true);
		// Passes the saved state to the manager, and this must happen before init starts any child
		// activity.
		manager.dispatchCreate(savedInstanceState);
		init();
	}
	
	
	private void init(){
		
		remindViewPager = (ViewPager) findViewById(R.id.remindViewPager);
		ArrayList<View> list = new ArrayList<View>();
		Intent intentTest = new Intent(context, RemindTestActivity.class);
		// The order of the list sets the page indexes: 0 is the test reminders and 1 is the drug
		// reminders, and onPageSelected relies on this mapping.
		list.add(getView("RemindTestActivity",intentTest));
		Intent intentDrug = new Intent(context, RemindYaoActivity.class);
		list.add(getView("RemindYaoActivity",intentDrug));
		
		// This must run before the tab fields are used below, or they would still be null.
		ViewUtils.inject(this);
		//设置menuBarView
		remindMenuBarView = (MenuBarView) findViewById(R.id.remindMenuBar);
		remindMenuBarView.setOnMenuBarListener(MainRemindActivity.this);		
		remindMenuBarView.setSelectedIndex(0);
		
		remindViewPager.setAdapter(new ViewPagerAdapter(list));
		remindViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		// Sets the tabs to match page 0, the page the pager starts on.
		bloodMenuImage.setBackgroundResource(R.drawable.remind_blood_menu_yes);
		bloodMenuText.setTextColor(getResources().getColor(R.color.remind_textColor));
	}
	
	private View getView(String id, Intent intent) {
		// The child's decor view becomes the page view, and the id string keys the child within
		// the manager.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	public int getMenuIndexSelected() {
		return remindViewPager.getCurrentItem();
	}
	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// A page change already calls setSelectedIndex, so this check skips moving to a page that
		// is already showing.
		if(menuIndex != getMenuIndexSelected()) {
			remindViewPager.setCurrentItem(menuIndex);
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
			// A position other than 0 or 1 leaves the tab styling as it is, but it still updates
			// the menu index.
			if (position == 0) {
				bloodMenuImage.setBackgroundResource(R.drawable.remind_blood_menu_yes);
				yaoMenuImage.setBackgroundResource(R.drawable.remind_yao_menu_no);
				bloodMenuText.setTextColor(getResources().getColor(R.color.remind_textColor));
				yaoMenuText.setTextColor(getResources().getColor(R.color.typeface));
			} else if (position == 1) {				
				bloodMenuImage.setBackgroundResource(R.drawable.remind_blood_menu_no);
				yaoMenuImage.setBackgroundResource(R.drawable.remind_yao_menu_yes);
				bloodMenuText.setTextColor(getResources().getColor(R.color.typeface));
				yaoMenuText.setTextColor(getResources().getColor(R.color.remind_textColor));
			}
			remindMenuBarView.setSelectedIndex(position);
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the destroy on to the child activities, with isFinishing telling them whether
		// this is a final finish.
		manager.dispatchDestroy(isFinishing());
	}

}
