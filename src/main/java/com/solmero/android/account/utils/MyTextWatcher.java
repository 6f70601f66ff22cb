package com.solmero.android.account.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * 监听各输入框，全部有内容时按钮才可用
 */
public class MyTextWatcher extends SimpleTextWatcher {
    private final View button;
    private final EditText[] editTexts;

    public MyTextWatcher(View button, EditText... editTexts) {
        this.button = button;
        this.editTexts = editTexts;
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean filled = true;
        for (EditText editText : editTexts) {
            filled &= !TextUtils.isEmpty(editText.getText());
        }
        button.setEnabled(filled);
    }
}
