package com.solmero.android.borrow.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 输入一个非负整数（个数、次数）的输入框
 */
public class AmountInputView extends AppCompatEditText {

    public AmountInputView(Context context) {
        this(context, null);
    }

    public AmountInputView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * 输入的数值，未输入时为空串
     */
    public String getAmountValueStr() {
        return getText() == null ? "" : getText().toString().trim();
    }

    public void setAmountValue(String value) {
        setText(value);
    }
}
