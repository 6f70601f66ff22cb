// A stand-in for the Geetest GT3 SDK: the screen size helpers of its dialog.
package com.geetest.gt3unbindsdk;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
