/*
 * Static helpers that turn epoch milliseconds into date strings, amounts into two-decimal strings
 * and longs into whole ten-thousands, and parse slash dates into epoch seconds. The formatters are
 * shared static instances, set up once when the class loads.
 */
package com.solmero.android.borrow.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatterUtil {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    /**
     * "#.00" always prints two decimals but no forced integer digit; the US symbols fix '.' as the
     * decimal point.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

    static {
        // DOWN truncates instead of rounding: 12.349 gives "12.34" and 0.5 gives ".50".
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
    }

    public static int toTenThousands(long value) {
        // Integer division truncates toward zero: 25999 gives 2 and -15000 gives -1.
        return (int) (value / 10000);
    }

    public static String formatDate(long date) {
        return dateFormat.format(date);
    }

    public static String formatChineseDate(long date) {
        return chineseDateFormat.format(date);
    }

    public static String formatAmount(double amount) {
        return decimalFormat.format(amount);
    }

    /**
     * The result is local midnight of that day in the default time zone, in seconds. Text that
     * does not match yyyy/MM/dd prints the error and returns 0, so 0 also means failure.
     */
    public static long parseDateToSeconds(String date) {
        long seconds = 0;
        try {
            seconds = slashDateFormat.parse(date).getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }


}
