/*
 * Builds a soft keyboard for entering plate characters from four GridViews: a row of digits and
 * three letter rows in keyboard order. init inflates the layout, fills each grid through
 * initAdapter, and routes both item taps and taps on the extra layout to the single registered
 * OnNumKeyBoardItemClickListener. goneNum and showNum hide or restore the digit row and that
 * layout, and they flip isF, which is sent with every key tap. The listener must be set before the
 * user can tap, because the click handlers call it directly.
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

public class CarnumKeyView extends LinearLayout {
    private GridView gridViewOne;
    private GridView gridViewTwo;
    private GridView gridViewThree;
    private GridView gridViewFour;
    private KeyBoardAdaper keyBoardAdaperOne;
    private KeyBoardAdaper keyBoardAdaperTwo;
    private KeyBoardAdaper keyBoardAdaperThree;
    private KeyBoardAdaper keyBoardAdaperFour;

    private LinearLayout linearLayout;
    private Button button;
    /**
     * Each list is filled by its getter during init and then captured by that grid's click
     * handler, so a tap position maps back to the key text shown.
     */
    private List<String> listOne = new ArrayList<>();
    private List<String> listTwo = new ArrayList<>();
    private List<String> listThree = new ArrayList<>();
    private List<String> listFour = new ArrayList<>();

    /**
     * True while the digit row is hidden by goneNum; passed unchanged as the second argument of
     * OnKeyBoardItemClick.
     */
    private boolean isF = false;

    private OnNumKeyBoardItemClickListener clickListener;

    public CarnumKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CarnumKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Appends the ten digit keys, 1 to 9 then 0, in the order of a standard keyboard's top row.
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

    /**
     * Nine keys, so this grid's positions run from 0 to 8; a tap on position 3 reports "F".
     */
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
     * Seven keys, the shortest row.
     */
    private List<String> getFour() {
        listFour.add("Z");
        listFour.add("X");
        listFour.add("C");
        listFour.add("V");
        listFour.add("B");
        listFour.add("N");
        listFour.add("M");
        return listFour;
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates with this view as the root, so the keyboard views become children of this
        // LinearLayout and the returned view is this same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.carnum_key_board, this);
        gridViewOne = (GridView) view.findViewById(R.id.carnum_key_board_gv_one);
        gridViewTwo = (GridView) view.findViewById(R.id.carnum_key_board_gv_two);
        gridViewThree = (GridView) view.findViewById(R.id.carnum_key_board_gv_three);
        gridViewFour = (GridView) view.findViewById(R.id.carnum_key_board_gv_four);
        button = (Button) view.findViewById(R.id.key_board_btn);
        linearLayout = (LinearLayout) view.findViewById(R.id.key_board_layout);

        // The argument order fixes which list belongs to which grid; swapping them would make taps
        // report the wrong characters.
        initAdapter(context, gridViewOne, getOne(), keyBoardAdaperOne);
        initAdapter(context, gridViewTwo, getTwo(), keyBoardAdaperTwo);
        initAdapter(context, gridViewThree, getThree(), keyBoardAdaperThree);
        initAdapter(context, gridViewFour, getFour(), keyBoardAdaperFour);

        // The whole layout acts as the extra button; tapping it reports OnButtonClick rather than
        // a character.
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.OnButtonClick();
            }
        });
    }

    /**
     * Creates a fresh adapter for the grid, loads the row's keys, and maps each tap back to its
     * string through the same list.
     */
    private void initAdapter(Context context, GridView gridView, final List<String> list, KeyBoardAdaper keyBoardAdaper) {
        keyBoardAdaper = new KeyBoardAdaper(context);
        gridView.setAdapter(keyBoardAdaper);
        // With auto-notify off, clear and addAll do not each refresh the grid; the single
        // notifyDataSetChanged afterwards redraws it once.
        keyBoardAdaper.setNotifyOnChange(false);
        keyBoardAdaper.clear();
        keyBoardAdaper.addAll(list);
        keyBoardAdaper.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isF is read at tap time, not at setup, so a later goneNum or showNum changes
                // what is reported.
                clickListener.OnKeyBoardItemClick(list.get(position), isF);
                Log.e("province", list.get(position));
            }
        });
        // A transparent selector removes the default highlight drawn behind a pressed cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnNumKeyBoardItemClickListener(OnNumKeyBoardItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * GONE frees the space of the digit row and the extra layout, so the letter rows move up.
     */
    public void goneNum() {
        gridViewOne.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        isF = true;
    }

    public void showNum() {
        gridViewOne.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        isF = false;
    }

    public interface OnNumKeyBoardItemClickListener {
        public void OnKeyBoardItemClick(String item, boolean isF);

        public void OnButtonClick();
    }

    /**
     * ArrayAdapter whose cells are inflated from num_key_board_item and show the key text in a
     * TextView.
     */
    class KeyBoardAdaper extends ArrayAdapter<String> {

        private LayoutInflater layoutInflater;
        /**
         * Holds the cell currently being bound; createView sets it before dealView reads it, so
         * that order must hold.
         */
        private ViewHolder_ viewHolder_;

        public KeyBoardAdaper(Context context) {
            // Resource id 0 is never used, because getView is overridden to inflate its own
            // layout.
            super(context, 0);
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createView(position, convertView);
        }

        private View createView(int position, View convertView) {
            // A new cell stores its holder as the view tag; a recycled cell gets the holder back
            // from its tag instead of searching the view again.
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

        private void findView(View convertView) {
            viewHolder_.button_ = (TextView) convertView.findViewById(R.id.num_key_board_item_btn);
        }

        private void dealView(int position) {
            String s = getItem(position);
            viewHolder_.button_.setText(s);
        }

        class ViewHolder_ {
            TextView button_;
        }
    }

}
