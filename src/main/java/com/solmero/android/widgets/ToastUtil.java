package com.solmero.android.widgets;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * 显示Toast。
 */
public class ToastUtil {
    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, @StringRes int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    /**
     * The string resource, formatted with formatArgs when there are any.
     */
    public static void show(Context context, @StringRes int resId, Object... formatArgs) {
        show(context, context.getString(resId, formatArgs), Toast.LENGTH_SHORT);
    }
}
