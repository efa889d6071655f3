package com.neusoft.youshaa.common.customview.selectbirthdayview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the whole numbers from min to max: item i shows min + i, formatted with the
 * format (e.g. "%02d") when there is one, followed by the label (e.g. "年").
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    /** Item text size, in sp. */
    private static final int TEXT_SIZE = 18;
    /** Space above and below the item text, in dp. */
    private static final int TEXT_PADDING = 8;
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * Text put after every number.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : createTextView();
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        view.setText(label != null ? text + label : text);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : createTextView();
        view.setText("");
        return view;
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        view.setTextColor(TEXT_COLOR);
        int padding = (int) (TEXT_PADDING * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setSingleLine(true);
        return view;
    }

    // The numbers never change, so there is nothing to tell observers.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
