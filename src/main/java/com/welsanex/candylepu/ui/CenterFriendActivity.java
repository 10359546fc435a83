/*
 * Shows a two-tab friend list, app friends and phone friends, as fragments in a ViewPager. Tapping
 * either header selects its page, and each page change slides a cursor image under the matching
 * header. The "select_from" extra decides whether the top bar shows an add button, which opens
 * CenterFriendAddActivity. InitImageView must run before InitViewPager, because the page-change
 * listener reads offset and bmpW when it is built.
 */
package com.welsanex.candylepu.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.CustomTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心    好友列表
 * 
 */

public class CenterFriendActivity extends FragmentActivity implements CustomTopBar.OnTopbarLeftButtonListener,
		CustomTopBar.OnTopbarRightButtonListener {

	private CenterFriendAppFragment centerFriendAppFragment;
	private CenterFriendPhoneFragment centerFriendPhoneFragment;
	private TextView appFriend, phoneFriend;
	private ImageView cursor;
	private ViewPager vPager;
	private List<Fragment> listViews;
	/**
	 * offset is the left gap that centres the cursor in one half of the screen; bmpW is the cursor
	 * bitmap's width in pixels.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the cursor is currently under; each animation starts from here.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 横线图片宽度
	private Intent intent;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_friend);

		intent = getIntent();
		// Null when the extra is absent; then neither branch in init matches and only the right
		// text is hidden.
		from = intent.getStringExtra("select_from");

		init();
	}

	private void init() {

		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerFriendTopBar);
		topbar.setTopbarTitle("好友列表");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightTextGone();
		// Calling equals on the literal keeps a null from from throwing.
		if ("MainCenterActivity".equals(from) || "CenterFriendAddActivity".equals(from)) {
			topbar.setRightButton(R.drawable.center_friend_add_f);
			topbar.setOnTopbarRightButtonListener(this);
		} else if ("BloodAnalysisActivity".equals(from)) {
			topbar.setRightButtonGone();
		}

		InitTextView();
		InitImageView();
		InitViewPager();
	}

	/**
	 * 初始化headView
	 */
	private void InitTextView() {
		appFriend = (TextView) findViewById(R.id.tv_appFriend);
		phoneFriend = (TextView) findViewById(R.id.tv_phoneFriend);

		// Index 0 is the app-friend page and 1 the phone-friend page, matching the order the
		// fragments are added in InitViewPager.
		appFriend.setOnClickListener(new MyOnClickListener(0));
		phoneFriend.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<Fragment>();

		centerFriendAppFragment = new CenterFriendAppFragment();
		centerFriendPhoneFragment = new CenterFriendPhoneFragment();

		listViews.add(centerFriendAppFragment);
		listViews.add(centerFriendPhoneFragment);

		vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.news_cursor_img).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: with screenW 1080 and bmpW 100, offset is (540 - 100) / 2 = 220, which puts the
		// cursor in the middle of the left half.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the cursor positions of two adjacent tabs: with offset 220 and bmpW 100
		 * it is 220 * 2 + 100 = 540, half the screen width.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int position) {
			// With one = 540, going from page 0 to page 1 slides the cursor from 0 to 540 px.
			// setFillAfter keeps it there, because the animation alone does not move the view.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances from listViews, so each page always gets the same
			// fragment object.
			return listViews.get(position);
		}

		@Override
		public int getCount() {
			return listViews.size();
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// Opens the add-friend screen and tells it, through the "from" extra, that it was opened
		// from this screen.
		Intent intent = new Intent(CenterFriendActivity.this, CenterFriendAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "CenterFriendActivity");
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
