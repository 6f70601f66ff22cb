package com.solmero.android.keyboard2;

/**
 * 安全键盘显示或隐藏
 */
public interface OnKeyboardVisibleChangedListener {
    void onVisibleChanged(boolean visible);
}
