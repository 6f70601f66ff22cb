/*
 * Number picker subclass that restyles its text input child as views are added, plus a static
 * helper that hides the selection divider of any NumberPicker through reflection. Four of the five
 * addView overloads pass the new child to applyTextStyle after the normal add, and that method
 * changes only EditText children. The divider helper needs an existing picker and a context to
 * resolve the transparent color.
 */
package com.solmero.android.borrow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.solmero.android.borrow.R;

import java.lang.reflect.Field;

public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 将NumberPicker的分割线设为透明
     *
     * @param context   上下文
     * @param picker    需要设置的NumberPicker
     */
    public static void setNumberPickerDividerColorTransparent(Context context, NumberPicker picker) {
        // Searches the fields NumberPicker itself declares for the divider drawable by name; if no
        // field matches, the picker keeps its divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // The field is not public, so access checks must be lifted before writing it.
                pf.setAccessible(true);
                try {
                    // A failed write is printed and swallowed, and the loop stops after the first
                    // match either way.
                    pf.set(picker, new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    @Override
    public void addView(View child) {
        super.addView(child);
        applyTextStyle(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        applyTextStyle(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        applyTextStyle(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyTextStyle(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    private void applyTextStyle(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText)view;
            // The float overload of setTextSize takes scaled pixels, so this is 24sp.
            editText.setTextSize(24);
            editText.setTextColor(getResources().getColor(R.color.textBlack));
        }
    }

}
