package com.solmero.android.keyboard2;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 安全键盘助手：窗口中数字、电话类型的输入框获得焦点时，用弹出的安全数字键盘代替系统键盘输入。
 */
public class KeyboardHelper implements KeyboardViewHolder.OnKeyboardActionListener {
    private final Window window;
    private PopupKeyboard keyboard;
    private EditText target;
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusListener = (oldFocus, newFocus) -> onFocusChanged(newFocus);

    public KeyboardHelper(Window window) {
        this.window = window;
        window.getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
    }

    private void onFocusChanged(View focused) {
        String type = focused instanceof EditText ? keyboardType(((EditText) focused).getInputType()) : null;
        if (type == null) {
            target = null;
            if (keyboard != null) {
                keyboard.hide();
            }
            return;
        }
        target = (EditText) focused;
        target.setShowSoftInputOnFocus(false);
        hideSoftInput();
        if (keyboard == null) {
            keyboard = new PopupKeyboard(window);
            keyboard.setActionListener(this);
        }
        keyboard.show(type);
    }

    /**
     * 数字输入框用数字键盘（带小数点时为 decimal），电话输入框用 phone 键盘，其它输入框用系统键盘
     */
    private static String keyboardType(int inputType) {
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_PHONE) {
            return "number|phone";
        }
        if (inputClass == InputType.TYPE_CLASS_NUMBER) {
            return (inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0 ? "number|decimal" : "number|natural";
        }
        return null;
    }

    @Override
    public void onKey(int keyCode) {
        if (target == null) {
            return;
        }
        Editable text = target.getText();
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        if (keyCode == 32769) {
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (keyCode == 32770) {
            target.onEditorAction(EditorInfo.IME_ACTION_DONE);
            hideKeyboard();
        } else if (keyCode == 32768) {
            hideKeyboard();
        }
    }

    @Override
    public void onText(String value) {
        if (target == null || value == null) {
            return;
        }
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        target.getText().replace(Math.min(start, end), Math.max(start, end), value);
    }

    /**
     * 隐藏安全键盘和系统键盘
     */
    public void hideKeyboard() {
        if (keyboard != null) {
            keyboard.hide();
        }
        hideSoftInput();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 页面销毁时调用
     */
    public void release() {
        window.getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        if (keyboard != null) {
            keyboard.dismiss();
            keyboard = null;
        }
        target = null;
    }
}
