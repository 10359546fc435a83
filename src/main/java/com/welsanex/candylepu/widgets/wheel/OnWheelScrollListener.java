package com.welsanex.candylepu.widgets.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>It can be used for aligning the wheel view position on the center of the
 * selected item for example.
 */
public interface OnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
