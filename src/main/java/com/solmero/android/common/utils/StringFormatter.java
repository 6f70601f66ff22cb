/*
 * Holds shared number and date formatters and helpers that turn amounts and epoch-millisecond
 * times into display strings. The yuan helpers append a string resource read through AppContext,
 * so they need the app context to be set. formatYuanWithSize returns a SpannableString that gives
 * the fraction part of a money value its own text size.
 */
package com.solmero.android.common.utils;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringFormatter {
    /**
     * Groups thousands and shows no decimals, e.g. 1234567.8 gives "1,234,568".
     */
    public static final DecimalFormat integerFormat = new DecimalFormat(
            "###,###,##0");
    /**
     * Scales by 100 and keeps at most two decimals, e.g. 0.12345 gives "12.34%" because of the
     * DOWN rounding set below.
     */
    public static final DecimalFormat percentFormat = new DecimalFormat(
            "#0.##%");
    /**
     * Always shows two decimals, e.g. 1234.5 gives "1,234.50".
     */
    public static final DecimalFormat moneyFormat = new DecimalFormat(
            "###,###,##0.00");
    public static final DecimalFormat decimalFormat = new DecimalFormat(
            "###,###,##0.##");
    /**
     * Has no required integer digit, so 0.5 gives ".50".
     */
    public static final DecimalFormat wideMoneyFormat = new DecimalFormat(
            "###,###,###.00");
    public static final DecimalFormat shortDecimalFormat = new DecimalFormat(
            "#0.##");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat(
            "#0.00");

    /**
     * The locale is fixed to the default when the class loads.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat dateMinuteFormat = new SimpleDateFormat(
            "yyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss", Locale.getDefault());

    static {
        // Truncates instead of rounding half-even, so a percentage never shows more than the true
        // value.
        percentFormat.setRoundingMode(RoundingMode.DOWN);
    }

    public static long toDays(long millis) {
        // Integer division truncates partial days, e.g. 172799999 ms gives 1.
        return millis / 86400000L;
    }

    public static String formatYuan(double num) {
        return integerFormat.format(num) + AppContext.getContext().getString(R.string.drutils_Common_yuan);
    }

    public static String formatMoney(double num) {
        return moneyFormat.format(num);
    }

    public static String formatDecimal(double num) {
        return decimalFormat.format(num);
    }

    public static String formatMoneyYuan(double num) {
        return moneyFormat.format(num) + AppContext.getContext().getResources().getString(R.string.drutils_Common_yuan);
    }

    public static SpannableString formatYuanWithSize(double num, int resId) {
        Resources r = AppContext.getContext().getResources();
        String moneyString = moneyFormat.format(num);
        SpannableString ss = new SpannableString(moneyString);
        int length = moneyString.length();
        // Spans the last three characters, which moneyFormat output makes the decimal point and
        // two digits, e.g. ".50" in "1,234.50". Adding 0.5f rounds the pixel size to the nearest
        // integer.
        ss.setSpan(new AbsoluteSizeSpan((int) (r.getDimension(resId) + 0.5f)),
                length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static String formatDate(long date) {
        return dateFormat.format(new Date(date));
    }

    public static String formatDateTime(long date) {
        return dateTimeFormat.format(new Date(date));
    }

    public static String formatTime(long date) {
        return timeFormat.format(new Date(date));
    }
}
