/*
 * Describes what a wheel needs from its data source: an item count, a view for each index or an
 * empty filler view, each given a convertView and parent, plus data-change observer registration.
 */
package com.neusoft.youshaa.common.customview.selectbirthdayview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	int getItemsCount();
	View getEmptyItem( View convertView, ViewGroup parent);
	View getItem(int index, View convertView, ViewGroup parent);
	void registerDataSetObserver(DataSetObserver observer);
	void unregisterDataSetObserver(DataSetObserver observer);
}
