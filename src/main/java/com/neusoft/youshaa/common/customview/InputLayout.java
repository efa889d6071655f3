/*
 * Wraps a caption and an InputEditText in one row, inflated from input_item_layout. The
 * input_text, input_hint and input_numeric XML attributes set it up once, at construction. Callers
 * then read the typed value through getText or reach the field itself through getInputEditText.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;

/**
 * Custom class for View InputItem
 */
public class InputLayout extends LinearLayout {

    /**
     * Caption shown left of the input; set from the input_text attribute.
     */
    private TextView textView;

    /**
     * Editable field; getText and getInputEditText both read from it.
     */
    private InputEditText inputEditText;

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public InputLayout(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Initialize the view items
     */
    private void init(Context context, AttributeSet attrs) {

        // attachToRoot is true, so the row's children are added to this LinearLayout and the
        // returned view is this layout.
        View view = LayoutInflater.from(context).inflate(
                R.layout.input_item_layout, this, true);

        textView = (TextView) view
                .findViewById(R.id.input_item_textview);
        inputEditText = (InputEditText) view
                .findViewById(R.id.input_item_edittext);

        // Attributes of the input_edit_view styleable: the caption, the hint and the numeric flag.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.input_edit_view);

        String text = a.getString(R.styleable.input_edit_view_input_text);
        textView.setText(text);

        String hintText = a.getString(R.styleable.input_edit_view_input_hint);
        inputEditText.setHint(hintText);

        // input_numeric defaults to false when the attribute is absent, which leaves the layout's
        // own input type in place.
        boolean isNum = a.getBoolean(R.styleable.input_edit_view_input_numeric, false);

        if (isNum) {
            inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setFilters replaces any filters the field had. Numeric rows therefore take digits
            // only, up to 6 characters.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }

        // Recycled only after every attribute has been read, since the TypedArray can't be used
        // afterwards.
        a.recycle();
    }

    /**
     * Get a view input string
     */
    public String getText() {
        // An empty field gives "", not null.
        return inputEditText.getText().toString();
    }

    public InputEditText getInputEditText() {
        return inputEditText;
    }
}
