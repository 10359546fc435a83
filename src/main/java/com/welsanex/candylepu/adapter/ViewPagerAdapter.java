/*
 * Serves a fixed list of views as ViewPager pages; the page object for each position is the view
 * itself, added to the container when instantiated and removed when destroyed.
 */
package com.welsanex.candylepu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager的适配器，页面是固定的一组view
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	/**
	 * The list is kept by reference, so later changes to it change what the pager shows.
	 */
	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
