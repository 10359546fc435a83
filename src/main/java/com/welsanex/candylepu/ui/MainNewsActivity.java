/*
 * Shows two swipeable pages, product news and friend news, under a top bar whose left button
 * closes the screen. Tapping either tab label moves the ViewPager, and each page change slides a
 * cursor image under the chosen tab. offset and bmpW are measured in onCreate and must be set
 * before the page listener is built, because the listener fixes its step from them.
 */
package com.welsanex.candylepu.ui;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.CustomTopBar;

/**
 * 消息：产品消息和好友消息两个页卡
 */
public class MainNewsActivity extends FragmentActivity implements CustomTopBar.OnTopbarLeftButtonListener {

	/**
	 * Both fragments are created with the activity, and the adapter hands out these same objects.
	 */
	private Fragment[] pages = { new NewsProductFragment(), new NewsFriendFragment() };
	private ViewPager vPager;
	private ImageView cursor;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 横线图片宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.newsTopBar);
		topbar.setTopbarTitle("消息中心");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightTextGone();
		topbar.setRightButtonGone();

		findViewById(R.id.tv_productNews).setOnClickListener(new MyOnClickListener(0));
		findViewById(R.id.tv_friendNews).setOnClickListener(new MyOnClickListener(1));

		cursor = (ImageView) findViewById(R.id.cursor);
		// The image is decoded only to learn its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.news_cursor_img).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centers the cursor in the left half: on a 1080-pixel screen with a 200-pixel image, (540
		// - 200) / 2 = 170.
		offset = (dm.widthPixels / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		vPager.setCurrentItem(0);
		// Created after offset and bmpW are set; if it were built earlier, its step would be 0 and
		// the cursor would never move.
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			vPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		/**
		 * One tab width: 170 * 2 + 200 = 540, which is half of a 1080-pixel screen.
		 */
		int pageOffset = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int position) {
			// Moves from the old tab's x to the new one's, for example from 0 to 540 when the
			// second page is chosen.
			Animation animation = new TranslateAnimation(pageOffset * currIndex, pageOffset * position, 0, 0);
			// Updated at once, so the next animation starts where this one ends.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
}
