/*
 * Shows a number with everything from its decimal point onward drawn at a separate pixel size.
 * applyAttributes reads that size and a color from XML, then reformats the XML text through
 * setMoneyText. The styling only happens in setMoneyText; text set by other means is shown as
 * given.
 */
package com.solmero.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 金额展示比较大, 小数点右边变小
 *
 */
public class MoneyTextView extends TextView {
    private int textSize;
    private int textColor;

    public MoneyTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            // Without XML attributes, the decimal size defaults to the current text size and the
            // text is not reformatted.
            textSize = (int) getTextSize();
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MoneyTextView);
        textSize = array.getDimensionPixelSize(R.styleable.MoneyTextView_dcmTextSize, (int) getTextSize());
        textColor = array.getColor(R.styleable.MoneyTextView_dcmTextColor, getCurrentTextColor());
        array.recycle();

        setMoneyText(getText());
    }

    public void setMoneyText(CharSequence userText) {
        String text = null;
        if (userText != null) text = userText.toString();
        // Styling needs exactly two pieces after splitting on '.': "12.50" and ".5" qualify, while
        // "12", "1.2.3" and "12." (whose trailing empty piece is dropped) are shown plain.
        if (text == null || text.split("\\.").length != 2) {
            super.setText(userText);
            return;
        }

        super.setText(styleDecimalPart(userText));
    }

    private CharSequence styleDecimalPart(CharSequence text) {
        SpannableString span = new SpannableString(text);
        // The span starts at the first '.', so the point itself is drawn small as well.
        int start = text.toString().indexOf('.');
        int end = text.length();
        // Both AbsoluteSizeSpan's one-argument form and getDimensionPixelSize work in pixels.
        span.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
