/*
 * Shows four guide pages in a swipeable pager with an enter button that appears only while the
 * last page is selected. Pressing the button either starts the main screen and closes the guide,
 * or just closes it, depending on whether the guide is the root of its task.
 */
package com.welsanex.candylepu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.welsanex.candylepu.R;

/**
 * 用户引导页：四个引导页面，最后一页进入主页面（由闪屏页打开时）或关闭
 */
public class UserGuideActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The pager adapter hands out these same four instances, so both the page count and the index
	 * of the last page come from this array.
	 */
	private final Fragment[] pages = { new UserGuideFragment1(), new UserGuideFragment2(),
			new UserGuideFragment3(), new UserGuideFragment4() };
	private Button enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		enter = (Button) findViewById(R.id.btn_guide_enter);
		enter.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		// The button's starting visibility comes from the layout, and this listener changes it
		// only when a page is selected; with four pages, only position 3 shows it.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示进入按钮
				enter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The splash screen finishes itself after opening the guide, so the guide is then the
		// task's root; opened from the centre it just closes.
		if (isTaskRoot()) {
			Intent intent = new Intent("com.welsanex.candylepu.main");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
		}
		finish();
	}
}
