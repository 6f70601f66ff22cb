package com.solmero.android.drprotection.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 居中显示、文字上方带图标的提示
 */
public class ToastHelper {
    public static void show(Context context, @DrawableRes int iconRes, @StringRes int textRes) {
        Toast toast = Toast.makeText(context, textRes, Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        view.setText(textRes);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
