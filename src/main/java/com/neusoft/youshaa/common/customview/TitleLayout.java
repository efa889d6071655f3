/*
 * Builds a reusable title bar with back, close, right-button, right-text, right-image and search
 * areas from one inflated layout. init looks up the views, sets the initial title, button text and
 * visibility from XML attributes, and wires click and touch handling. Back clicks go to an
 * OnBackListener, and both the right button and the right text go to one OnButtonClickListener;
 * the host sets each later through a setter. The search box shows its clear image only while it
 * holds text, and tapping that image empties the box. Getters expose the inner views so callers
 * can add their own behaviour.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;

/**
 * Title布局文件
 */

public class TitleLayout extends LinearLayout {

    private RelativeLayout backLayout;
    private RelativeLayout titleCloseLayout;
    private RelativeLayout titleRightImageLayout;
    private TextView title;
    private TextView textView;
    private TextView rightTextView;
    private Button button;
    private ImageView imageView;
    private View titleSearchLayout;
    private EditText titleSearchText;
    private View titleSearchBtn;
    private ViewOnTouchListener viewOnTouchListener;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // 在构造函数中将布局文件解析出来。
        View layout = LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
        backLayout = (RelativeLayout) layout.findViewById(R.id.title_back_layout);
        titleCloseLayout = (RelativeLayout) layout.findViewById(R.id.title_close_layout);
        title = (TextView) layout.findViewById(R.id.title_center_name);
        titleRightImageLayout = (RelativeLayout) layout.findViewById(R.id.title_right_image_layout);
        button = (Button) layout.findViewById(R.id.title_right_btn);
        rightTextView = (TextView) layout.findViewById(R.id.title_right_text);
        titleSearchLayout = layout.findViewById(R.id.title_search_layout);
        // The text box is looked up inside the search area rather than across the whole bar.
        titleSearchText = (EditText) titleSearchLayout.findViewById(R.id.title_search_text);
        titleSearchBtn = layout.findViewById(R.id.title_search_image);

        titleSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the clear image; an empty box makes it INVISIBLE, which keeps its
                // space.
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    titleSearchLayout.findViewById(R.id.title_clear_image).setVisibility(VISIBLE);
                } else {
                    titleSearchLayout.findViewById(R.id.title_clear_image).setVisibility(INVISIBLE);
                }
            }
        });
        titleSearchLayout.findViewById(R.id.title_clear_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires afterTextChanged above, which hides the clear image
                // again.
                titleSearchText.setText("");
            }
        });
        // 获取自定义属性和默认值
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.title_layout);
        // Each attribute has its own default. The title is shown unless title_visible is false,
        // and the right button is hidden unless right_btn_visible is true. The right text is only
        // ever made visible here; otherwise it keeps the layout's own visibility.
        boolean titletextvisable = t.getBoolean(R.styleable.title_layout_title_visible, true);
        if (!titletextvisable) {
            title.setVisibility(View.INVISIBLE);
        }
        boolean rightbtnvisable = t.getBoolean(R.styleable.title_layout_right_btn_visible, false);
        if (!rightbtnvisable) {
            button.setVisibility(View.INVISIBLE);
        }
        boolean righttextvisable = t.getBoolean(R.styleable.title_layout_right_text_visible, false);
        if (righttextvisable) {
            rightTextView.setVisibility(View.VISIBLE);
        }
        String titletext = t.getString(R.styleable.title_layout_title_text);
        // A missing attribute gives null, which is passed straight to setText and shows as empty
        // text.
        title.setText(titletext);
        String rightbtntext = t.getString(R.styleable.title_layout_right_btn_text);
        button.setText(rightbtntext);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The listener is read at click time, so it can be set after inflation. With
                    // none set, the exception is caught and printed, and the click has no other
                    // effect.
                    onBackListener.onClick(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onButtonClickListener.onClick(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uses the same listener as the right button, so one handler serves both and
                    // can tell them apart by the view passed in.
                    onButtonClickListener.onClick(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // One touch listener instance is shared by six views; the right text and the title get
        // none.
        viewOnTouchListener = new ViewOnTouchListener();
        backLayout.setOnTouchListener(viewOnTouchListener);
        titleCloseLayout.setOnTouchListener(viewOnTouchListener);
        button.setOnTouchListener(viewOnTouchListener);
        titleRightImageLayout.setOnTouchListener(viewOnTouchListener);
        titleSearchBtn.setOnTouchListener(viewOnTouchListener);
        titleSearchLayout.findViewById(R.id.title_clear_image).setOnTouchListener(viewOnTouchListener);
        // Recycled only after every attribute has been read, since a recycled TypedArray must not
        // be used again.
        t.recycle();
    }


    // 监听器接口,如果在activity中调用此类，则必须以监听的方式实现自定义属性,属性是点击事件
    public interface OnBackListener {
        public void onClick(View v);
    }

    private OnBackListener onBackListener;

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public interface OnButtonClickListener {
        public void onClick(View view);
    }

    private OnButtonClickListener onButtonClickListener;

    public void setButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public RelativeLayout getBackLayout() {
        return backLayout;
    }

    public CharSequence getTitleText() {
        return this.title.getText();
    }

    public void setTitleText(String text) {
        this.title.setText(text);
    }

    public void setBtnText(String text) {
        this.button.setText(text);
    }

    public void setRightBtnVisible(boolean isShow) {
        if (isShow) {
            this.button.setVisibility(VISIBLE);
        } else {
            // GONE here frees the button's space, unlike the INVISIBLE used for the attribute
            // default in init.
            this.button.setVisibility(GONE);
        }
    }

    /**
     * Looks up the same id as titleCloseLayout on each call, so it returns that view typed as
     * View.
     */
    public View getTitleCloseBtn() {
        return findViewById(R.id.title_close_layout);
    }

    public RelativeLayout getTitleCloseLayout() {
        return titleCloseLayout;
    }

    public RelativeLayout getTitleRightImageLayout() {
        return titleRightImageLayout;
    }

    public EditText getTitleSearchText() {
        return titleSearchText;
    }

    public View getTitleSearchLayout() {
        return titleSearchLayout;
    }

    public View getTitleSearchBtn() {
        return titleSearchBtn;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
