/*
 * Turns each child of the layout into a menu item: tapping a child selects that child alone and
 * reports its index to one listener.
 */
package com.welsanex.candylepu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welsanex.candylepu.R;

/**
 * 菜单栏：布局中的子view就是各个菜单项，点击一项即选中它。
 */
public class MenuBarView extends LinearLayout implements View.OnClickListener {

	public interface OnMenuBarListener {
		void onMenuBarItemSelected(int menuIndex);
	}

	private OnMenuBarListener mListener;

	public MenuBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once the layout's children exist, so views added later in code get neither the
		// click listener nor the default background.
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			item.setOnClickListener(this);
			if (item.getBackground() == null) {
				item.setBackgroundResource(R.drawable.menu_bar_item);
			}
		}
	}

	public void setOnMenuBarListener(OnMenuBarListener listener) {
		mListener = listener;
	}

	/**
	 * 选中第index项，并告知监听者
	 */
	public void setSelectedIndex(int index) {
		// An out-of-range index such as -1 deselects every item. The listener is told even when
		// the index is unchanged.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		if (mListener != null) {
			mListener.onMenuBarItemSelected(index);
		}
	}

	@Override
	public void onClick(View v) {
		setSelectedIndex(indexOfChild(v));
	}
}
