package com.neusoft.youshaa.common.customview.selectbirthdayview;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called when a user clicks on a wheel item.
 */
public interface OnWheelClickedListener {
	/**
     * Method is called when a user clicks on a wheel item.
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
