package com.solmero.android.keyboard2;

import android.view.View;

/**
 * 一种键盘的视图：PopupKeyboard 按类型创建并显示它，按键交给 OnKeyboardActionListener
 */
public interface KeyboardViewHolder {

    void setActionListener(OnKeyboardActionListener listener);

    /**
     * 键盘的子类型，如 "decimal"、"natural"、"phone"、"idCard"；null 为默认
     */
    void setKeyboardType(String keyboardType);

    /**
     * 确定键的文字，空则用默认文字
     */
    void setEnterText(CharSequence text);

    View getView();

    interface OnKeyboardActionListener {
        /**
         * 功能键：32768 隐藏、32769 删除、32770 确定
         */
        void onKey(int keyCode);

        /**
         * 输入的文字
         */
        void onText(String text);
    }
}
