/*
 * Province keyboard for licence plates. It inflates key_board into itself and fills its GridView
 * with 31 one-character province abbreviations through an ArrayAdapter. Each cell shows one
 * abbreviation. A tap looks up the tapped position in the same list and hands that string to the
 * registered OnKeyBoardItemClickListener. The listener has to be set with
 * setOnKeyBoardItemClickListener before the first tap, because the click handler calls it without
 * a null check.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌省份键盘
 *
 */
public class KeyView extends LinearLayout {

    private GridView gridView;

    private KeyBoardAdaper keyBoardAdaper;

    /**
     * Backing list that getProvince appends to and returns. The adapter is filled from it, and
     * clicks read from it by index.
     */
    private List<String> list = new ArrayList<String>();

    private OnKeyBoardItemClickListener clickListener;

    /**
     * Appends the abbreviations in a fixed order and returns the shared list itself. Grid cell N
     * shows the Nth entry, so the order here is the on-screen order.
     */
    private List<String> getProvince() {
        list.add("京");
        list.add("沪");
        list.add("浙");
        list.add("苏");
        list.add("粤");
        list.add("鲁");
        list.add("晋");
        list.add("冀");
        list.add("豫");
        list.add("川");
        list.add("渝");
        list.add("辽");
        list.add("吉");
        list.add("黑");
        list.add("皖");
        list.add("鄂");
        list.add("湘");
        list.add("赣");
        list.add("闽");
        list.add("陕");
        list.add("甘");
        list.add("宁");
        list.add("蒙");
        list.add("津");
        list.add("贵");
        list.add("云");
        list.add("桂");
        list.add("琼");
        list.add("青");
        list.add("新");
        list.add("藏");

        return list;
    }

    public KeyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);

    }

    public KeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.key_board,
                this);
        gridView = (GridView) view.findViewById(R.id.key_board_gv);

        keyBoardAdaper = new KeyBoardAdaper(context);

        gridView.setAdapter(keyBoardAdaper);

        // With notifications off, clear and addAll don't each refresh the grid. The explicit
        // notifyDataSetChanged below does it once.
        keyBoardAdaper.setNotifyOnChange(false);
        keyBoardAdaper.clear();
        keyBoardAdaper.addAll(getProvince());
        keyBoardAdaper.notifyDataSetChanged();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position becomes a name by index. For example, tapping the first cell passes
                // "京" and the fifth passes "粤". A null clickListener would throw here.
                clickListener.OnKeyBoardItemClick(getProvince().get(position));
                Log.e("province", getProvince().get(position));

            }
        });
        // A transparent selector removes the GridView's default pressed and selected highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnKeyBoardItemClickListener(
            OnKeyBoardItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnKeyBoardItemClickListener {
        public void OnKeyBoardItemClick(String insertText);
    }

    /**
     * Passes 0 as the layout resource because getView is overridden and inflates key_board_item
     * itself.
     */
    class KeyBoardAdaper extends ArrayAdapter<String> {

        private LayoutInflater layoutInflater;

        public KeyBoardAdaper(Context context) {
            super(context, 0);
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return createView(position, convertView);
        }

        /**
         * Holder of the row currently being bound. createView sets it before findView and dealView
         * read it, so those two helpers must only run from createView.
         */
        private ViewHolder_ viewHolder_;

        /**
         * A null convertView inflates a new cell and tags it with a fresh holder. A recycled one
         * reuses the holder stored in its tag.
         */
        private View createView(int position, View convertView) {
            if (convertView == null) {
                viewHolder_ = new ViewHolder_();
                convertView = layoutInflater.inflate(R.layout.key_board_item,
                        null);
                findView(convertView);
                convertView.setTag(viewHolder_);
            } else {
                viewHolder_ = (ViewHolder_) convertView.getTag();
            }
            dealView(position);
            return convertView;
        }

        class ViewHolder_ {
            TextView button_;
        }

        private void findView(View convertView) {
            viewHolder_.button_ = (TextView) convertView
                    .findViewById(R.id.key_board_item_btn);

        }

        /**
         * The label comes from the adapter's own items, filled from getProvince in init.
         */
        private void dealView(int position) {
            final String s = getItem(position);
            viewHolder_.button_.setText(s);

        }
    }

}
