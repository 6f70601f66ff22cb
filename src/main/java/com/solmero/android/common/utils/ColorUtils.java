package com.solmero.android.common.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * Colour resources as "#RRGGBB" / "#AARRGGBB" strings, e.g. for HTML font tags.
 */
public class ColorUtils {
    public static String getColorString(Context context, @ColorRes int colorRes, boolean ignoreAlpha) {
        int color = ContextCompat.getColor(context, colorRes);
        return ignoreAlpha
                ? String.format("#%06X", color & 0xFFFFFF)
                : String.format("#%08X", color);
    }
}
