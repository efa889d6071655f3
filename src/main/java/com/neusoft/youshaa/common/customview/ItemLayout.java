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

        // Attributes used from my_item_layout: left text, right text, right-text visibility,
        // left-icon visibility, left-icon drawable.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.my_item_layout);

        String text = a.getString(R.styleable.my_item_layout_left_text);
        textView.setText(text);

        // Right text is hidden unless item_right_text_visible is explicitly true. When the flag is
        // absent it stays GONE, even if right_text supplies text.
        boolean visable=a.getBoolean(R.styleable.my_item_layout_item_right_text_visible, false);
        if(!visable){
            rightTextView.setVisibility(GONE);
        }

        // Left icon also defaults to hidden. It is set VISIBLE only when left_img_visible is true.
        boolean leftimgvisable=a.getBoolean(R.styleable.my_item_layout_left_img_visible, false);
        if(!leftimgvisable){
            leftImageView.setVisibility(GONE);
        }else{
            leftImageView.setVisibility(VISIBLE);
        }
        // Falls back to R.mipmap.my_point when left_img is unset. The drawable is applied even
        // while the icon is hidden, so later toggling visibility shows it.
        int id=a.getResourceId(R.styleable.my_item_layout_left_img,R.mipmap.my_point);
        leftImageView.setImageResource(id);
        String rightText = a.getString(R.styleable.my_item_layout_right_text);
        rightTextView.setText(rightText);

        a.recycle();
    }

    /**
     * 设置左边字符串值
     */
    public void setLeftText(String text){
        textView.setText(text);
    }

    /**
     * 设置右端字符串值
     */
    public void setRightText(String text){
        rightTextView.setText(text);
    }
}
