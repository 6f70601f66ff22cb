/*
 * Formats message timestamps relative to a clock that can be corrected to an externally supplied
 * base time. getInstance must run with a Context before any formatting, because it loads the
 * localized date patterns and weekday names. formatTime then picks a pattern by asking
 * isWithinDays, which compares calendar dates against getCurrentTime.
 */
package com.solmero.android.drevent.utils;

import android.content.Context;
import android.text.format.Time;

import com.solmero.android.drevent.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm");
    private static SimpleDateFormat yesterdayFormat;
    private static SimpleDateFormat moreThanYesterdayFormat;
    private static SimpleDateFormat moreThanWeekFormat;
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd hh:mm:ss");
    private static Date date = new Date();
    private static long baseTime;
    private static long baseRealTime;
    private static TimeUtils instance;
    private String[] weekNames;

    private TimeUtils(Context context) {
        yesterdayFormat = new SimpleDateFormat(
                context.getString(R.string.drevent_format_yesterday));
        moreThanYesterdayFormat = new SimpleDateFormat(
                context.getString(R.string.drevent_format_more_than_yesterday));
        moreThanWeekFormat = new SimpleDateFormat(
                context.getString(R.string.drevent_format_more_than_week));
        weekNames = context.getResources().getStringArray(R.array.drevent_weeks);
    }

    public static TimeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TimeUtils(context);
        }
        return instance;
    }

    /**
     * Records the supplied time together with the device clock, so later readings can add the time
     * elapsed since.
     */
    public static void setBaseTime(long time) {
        baseTime = time;
        baseRealTime = System.currentTimeMillis();
    }

    /**
     * Example: setBaseTime(1000) while the device clock reads 5000, then a read at 5600 returns
     * 1000 + 600 = 1600. A base of zero falls back to the raw device clock.
     */
    public static long getCurrentTime() {
        if (0 != baseTime) {
            return baseTime + (System.currentTimeMillis() - baseRealTime);
        } else {
            return System.currentTimeMillis();
        }
    }

    public String formatTime(long time) {
        String result = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // The checks run in order, so the -7 branch only sees days two to seven back. For example,
        // with today the 10th, the 5th gives a difference of -5 and a weekday label. The 1st (-9),
        // any earlier month and any later day fall through to the long format.
        if (isWithinDays(time, 0)) {
            result = timeFormat.format(calendar.getTime());
        } else if (isWithinDays(time, -1)) {
            result = yesterdayFormat.format(calendar.getTime());
        } else if (isWithinDays(time, -7)) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the index is 0 to 6 and the weekday array
            // needs seven entries starting at Sunday.
            String weekName = getWeekName(calendar.get(Calendar.DAY_OF_WEEK) - 1);
            result = String.format("%s %s", weekName, moreThanYesterdayFormat.format(calendar.getTime()));
        } else {
            result = moreThanWeekFormat.format(calendar.getTime());
        }

        return result;
    }

    private String getWeekName(int dayOfWeek) {
        return weekNames[dayOfWeek];
    }

    // Same month only; dayBefore 0 means today, a negative value reaches back that many days
    private static boolean isWithinDays(long sampleTime, int dayBefore) {
        Time time = new Time();
        time.set(sampleTime);

        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.set(TimeUtils.getCurrentTime());
        return (thenYear == time.year)
                && (thenMonth == time.month)
                && (((thenMonthDay - time.monthDay) > 0 && (thenMonthDay - time.monthDay) <= dayBefore)
                || ((thenMonthDay - time.monthDay) < 0 && (thenMonthDay - time.monthDay) >= dayBefore)
                || ((thenMonthDay - time.monthDay) == 0 && (thenMonthDay - time.monthDay) == dayBefore));
    }
}
