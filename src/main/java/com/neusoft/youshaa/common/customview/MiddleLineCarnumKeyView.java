/*
 * On-screen keyboard for the characters of a licence plate after the province. It inflates
 * middleline_carnum_key_board into itself and fills four GridViews with fixed rows: digits, then
 * three rows of letters with "-" leading the last. initAdapter gives each grid its own adapter and
 * click handler, and the handler looks up the tapped position in that row's list. Key taps go to
 * OnKeyBoardItemClick, and taps on the bottom layout go to OnButtonClick, both on the one listener
 * set through setOnNumKeyBoardItemClickListener. That listener must be set before any tap.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌号码键盘
 */
public class MiddleLineCarnumKeyView extends LinearLayout {

    /**
     * Rows one to four of the keyboard, top to bottom.
     */
    private GridView gridViewOne;

    private GridView gridViewTwo;

    private GridView gridViewThree;

    private GridView gridViewFour;

    private Button button;

    /**
     * Tappable area wired to OnButtonClick.
     */
    private LinearLayout linearLayout;

    private KeyBoardAdaper keyBoardAdaperOne;

    private KeyBoardAdaper keyBoardAdaperTwo;

    private KeyBoardAdaper keyBoardAdaperThree;

    private KeyBoardAdaper keyBoardAdaperFour;

    /**
     * One backing list per row. Each is filled by its getter and captured by that row's click
     * handler.
     */
    private List<String> listOne = new ArrayList<String>();
    private List<String> listTwo = new ArrayList<String>();
    private List<String> listThree = new ArrayList<String>();
    private List<String> listFour = new ArrayList<String>();

    private OnNumKeyBoardItemClickListener clickListener;

    /**
     * Digits 1 to 9 then 0, in on-screen order. Each getter appends to its own list and returns
     * that list.
     */
    private List<String> getOne() {
        listOne.add("1");
        listOne.add("2");
        listOne.add("3");
        listOne.add("4");
        listOne.add("5");
        listOne.add("6");
        listOne.add("7");
        listOne.add("8");
        listOne.add("9");
        listOne.add("0");
        return listOne;
    }
    private List<String> getTwo() {
        listTwo.add("Q");
        listTwo.add("W");
        listTwo.add("E");
        listTwo.add("R");
        listTwo.add("T");
        listTwo.add("Y");
        listTwo.add("U");
        listTwo.add("I");
        listTwo.add("O");
        listTwo.add("P");
        return listTwo;
    }
    private List<String> getThree() {
        listThree.add("A");
        listThree.add("S");
        listThree.add("D");
        listThree.add("F");
        listThree.add("G");
        listThree.add("H");
        listThree.add("J");
        listThree.add("K");
        listThree.add("L");
        return listThree;
    }
    /**
     * The fourth row starts with "-" and is followed by the bottom letter row from Z to M.
     */
    private List<String> getFour() {
        listFour.add("-");
        listFour.add("Z");
        listFour.add("X");
        listFour.add("C");
        listFour.add("V");
        listFour.add("B");
        listFour.add("N");
        listFour.add("M");
        return listFour;
    }


    public MiddleLineCarnumKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);

    }

    public MiddleLineCarnumKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.middleline_carnum_key_board,
                this);
        gridViewOne = (GridView) view.findViewById(R.id.middleline_carnum_key_board_gv_one);
        gridViewTwo = (GridView) view.findViewById(R.id.middleline_carnum_key_board_gv_two);
        gridViewThree = (GridView) view.findViewById(R.id.middleline_carnum_key_board_gv_three);
        gridViewFour = (GridView) view.findViewById(R.id.middleline_carnum_key_board_gv_four);
        button = (Button) view.findViewById(R.id.middleline_key_board_btn);
        linearLayout = (LinearLayout) view.findViewById(R.id.middleline_key_board_layout);
        // Rows are set up in order one to four, each with its own list.
        initAdapter(context, gridViewOne, getOne(), keyBoardAdaperOne);
        initAdapter(context, gridViewTwo, getTwo(), keyBoardAdaperTwo);
        initAdapter(context, gridViewThree, getThree(), keyBoardAdaperThree);
        initAdapter(context, gridViewFour, getFour(), keyBoardAdaperFour);

        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null clickListener would throw here.
                clickListener.OnButtonClick();
            }
        });
    }

    /**
     * Creates a new adapter for the grid, fills it from list, and binds a click handler that
     * captures that same list. For example, tapping position 2 in row three passes "D".
     */
    private void initAdapter(Context context, GridView grid, final List<String> list,
                             KeyBoardAdaper adaper) {
        adaper = new KeyBoardAdaper(context);

        grid.setAdapter(adaper);

        // Notifications are held off so clear and addAll cause one refresh, sent explicitly
        // afterwards.
        adaper.setNotifyOnChange(false);
        adaper.clear();
        adaper.addAll(list);
        adaper.notifyDataSetChanged();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this row's list only, so the same index gives different
                // keys in different rows.
                clickListener.OnKeyBoardItemClick(list.get(position));
                Log.e("province", list.get(position));

            }
        });
        // A transparent selector hides the default grid highlight.
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnNumKeyBoardItemClickListener(OnNumKeyBoardItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Two callbacks: a key's text, or a tap on the bottom layout.
     */
    public interface OnNumKeyBoardItemClickListener {
        public void OnKeyBoardItemClick(String insertText);

        public void OnButtonClick();
    }

    /**
     * Same view-holder pattern as the province keyboard, but each cell is inflated from
     * num_key_board_item.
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
         * Set by createView before findView and dealView read it.
         */
        private ViewHolder_ viewHolder_;

        /**
         * New cells get a fresh holder stored as their tag, and recycled cells get theirs back
         * from the tag.
         */
        private View createView(int position, View convertView) {
            if (convertView == null) {
                viewHolder_ = new ViewHolder_();
                convertView = layoutInflater.inflate(R.layout.num_key_board_item, null);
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
            viewHolder_.button_ = (TextView) convertView.findViewById(R.id.num_key_board_item_btn);

        }

        /**
         * The cell label is the adapter item at this position.
         */
        private void dealView(int position) {
            final String s = getItem(position);
            viewHolder_.button_.setText(s);

        }
    }

}
