/*
 * Tracks soft keyboard visibility per activity from layout changes of the android.R.id.content
 * view. A shrink of more than 200dp counts as the keyboard showing, and the height lost is saved
 * as the keyboard height; any growth counts as hiding. registerListener pairs a KeyboardInfo with
 * the activity in infoMap, isKeyboardShowing reads its flag, and unregisterListener removes both
 * the view listener and the entry.
 */
package com.solmero.android.foxtalk.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solmero.android.foxtalk.settings.Settings;

import java.util.WeakHashMap;

public class KeyboardUtils {

    /**
     * Keys are weak, so an entry does not by itself keep an activity alive; activities never
     * registered read as not showing.
     */
    private static WeakHashMap<Activity, KeyboardInfo> infoMap = new WeakHashMap<>();

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static boolean isKeyboardShowing(Activity activity) {
        KeyboardInfo info = infoMap.get(activity);
        return info == null ? false : info.showing;
    }

    public static void registerListener(Activity activity, OnKeyboardChangeListener keyboardChangeListener) {
        // make sure that we will not register listener more than once
        unregisterListener(activity, keyboardChangeListener);

        KeyboardInfo info = new KeyboardInfo();
        info.listener = keyboardChangeListener;
        activity.getWindow().getDecorView().findViewById(android.R.id.content)
                .addOnLayoutChangeListener(info);
        infoMap.put(activity, info);
    }

    public static void unregisterListener(Activity activity, OnKeyboardChangeListener keyboardChangeListener) {
        KeyboardInfo info = infoMap.get(activity);
        activity.getWindow().getDecorView().findViewById(android.R.id.content)
                .removeOnLayoutChangeListener(info);
        infoMap.remove(activity);
    }

    public static int getKeyboardHeight(Context context) {
        // Returns the last height saved by onLayoutChange through Settings.keyboardHeight.
        return Settings.keyboardHeight.getSavedValue(context);
    }

    static class KeyboardInfo implements View.OnLayoutChangeListener {

        public OnKeyboardChangeListener listener;
        public boolean showing;

        private KeyboardInfo() {
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int oldHeight = oldBottom - oldTop;
            int height = bottom - top;
            // Example: the content view goes from 1800 to 1000 px, so diff is 800; at density 3
            // the threshold is 600 px, so the keyboard counts as shown and 800 is saved. A 300 px
            // shrink is ignored.
            if (height < oldHeight) {
                int diff = oldHeight - height;
                int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        200, v.getResources().getDisplayMetrics());
                if (diff > threshold) {
                    Settings.keyboardHeight.setSavedValue(v.getContext(), diff);
                    if (listener != null) {
                        listener.onKeyboardShown();
                    }
                    showing = true;
                }
            } else if (height > oldHeight) {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
                showing = false;
            }
        }
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardHidden();
        void onKeyboardShown();
    }
}
