package com.solmero.android.foxtalk.ui.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的显示和隐藏: 窗口可见区域比根布局矮出 100dp 以上时认为键盘已显示
 */
public class SoftKeyboardChangedListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        /**
         * @param visible    键盘是否显示
         * @param chatHeight 键盘之外可见区域的高度
         */
        void onKeyBoardChanged(boolean visible, int chatHeight);
    }

    private View rootView;
    private KeyBoardListener listener;
    private boolean visible;

    public SoftKeyboardChangedListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                rootView.getResources().getDisplayMetrics());
        boolean nowVisible = rootView.getHeight() - frame.height() > threshold;
        if (nowVisible != visible) {
            visible = nowVisible;
            if (listener != null) {
                listener.onKeyBoardChanged(visible, frame.height());
            }
        }
    }

    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }
}
