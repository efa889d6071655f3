package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;

/**
 * Row with a left caption, an optional left icon, optional right text and a right image. All of
 * these are configured from my_item_layout attributes.
 */
public class ItemLayout extends LinearLayout {

    private TextView textView;

    private TextView rightTextView;

    private ImageView imageView;

    private ImageView leftImageView;

    public ItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemLayout(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        View view = LayoutInflater.from(context).inflate(
                R.layout.my_item_layout, this, true);

        textView = (TextView) view
                .findViewById(R.id.item_layout_left_textview);

        imageView = (ImageView) view
                .findViewById(R.id.item_layout_right_img);

        rightTextView = (TextView) view
                .findViewById(R.id.item_layout_right_textview);

        leftImageView = (ImageView) view
            .findViewById(R.id.item_layout_left_img);

        // Indices used from my_item_layout: 0 left text, 1 right text, 5 right-text visibility, 6
        // left-icon visibility, 7 left-icon drawable.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.my_item_layout);

        String text = a.getString(0);
        textView.setText(text);

        // Right text is hidden unless index 5 is explicitly true. When the flag is absent it stays
        // GONE, even if index 1 supplies text.
        boolean visable=a.getBoolean(5, false);
        if(!visable){
            rightTextView.setVisibility(GONE);
        }

        // Left icon also defaults to hidden. It is set VISIBLE only when index 6 is true.
        boolean leftimgvisable=a.getBoolean(6, false);
        if(!leftimgvisable){
            leftImageView.setVisibility(GONE);
        }else{
            leftImageView.setVisibility(VISIBLE);
        }
        // Falls back to R.mipmap.my_point when index 7 is unset. The drawable is applied even
        // while the icon is hidden, so later toggling visibility shows it.
        int id=a.getResourceId(7,R.mipmap.my_point);
        leftImageView.setImageResource(id);
        String text2 = a.getString(1);
        rightTextView.setText(text2);

        a.recycle();
    }

    /**
     * 设置左边字符串值
     */
    public void setLeftText(String str){
        textView.setText(str);
    }

    /**
     * 设置右端字符串值
     */
    public void setRightText(String str){
        rightTextView.setText(str);
    }
}
