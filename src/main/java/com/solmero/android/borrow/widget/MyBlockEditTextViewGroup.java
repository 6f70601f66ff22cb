package com.solmero.android.borrow.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分格输入框：一排 6 个单字的格子，填好一格焦点移到下一格，每格都填好时通知监听者
 */
public class MyBlockEditTextViewGroup extends LinearLayout {
    private static final int BLOCK_COUNT = 6;

    private final List<EditText> blocks = new ArrayList<>();
    private OnCompleteAllInputListener completeListener;

    public MyBlockEditTextViewGroup(Context context) {
        this(context, null);
    }

    public MyBlockEditTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BLOCK_COUNT; i++) {
            EditText block = new EditText(context);
            block.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
            block.setGravity(Gravity.CENTER);
            block.setSingleLine();
            final int index = i;
            block.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onBlockChanged(index, s);
                }
            });
            blocks.add(block);
            addView(block, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void onBlockChanged(int index, Editable s) {
        if (s.length() == 0) {
            return;
        }
        if (index + 1 < BLOCK_COUNT) {
            blocks.get(index + 1).requestFocus();
        }
        List<String> texts = new ArrayList<>();
        for (EditText block : blocks) {
            if (block.length() == 0) {
                return;
            }
            texts.add(block.getText().toString());
        }
        if (completeListener != null) {
            completeListener.onCompleteAllInput(texts);
        }
    }

    public void setOnCompleteAllInputListener(OnCompleteAllInputListener listener) {
        completeListener = listener;
    }

    /**
     * 清空所有格子，焦点回到第一格
     */
    public void clearAll() {
        for (EditText block : blocks) {
            block.setText("");
        }
        blocks.get(0).requestFocus();
    }

    public interface OnCompleteAllInputListener {
        void onCompleteAllInput(List<String> strList);
    }
}
