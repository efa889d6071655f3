package com.neusoft.youshaa.common.customview.selectbirthdayview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() / onScrollingFinished() methods are invoked on scroll state changes.
 */
public interface OnWheelScrollListener {	 /**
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
