package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the input rows (input_item_layout and the login, register and password
 * screens). It behaves as a plain EditText; callers set hint, input type and filters on it.
 */
public class InputEditText extends EditText {

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
