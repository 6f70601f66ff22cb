/*
 * Schedules and runs timed sensor sampling through AlarmManager. setAlarm clears earlier alarms,
 * then sets a repeating start alarm (request code 1001) and a one-shot stop alarm (1002).
 * onReceive starts the sensors on each start broadcast; on the stop broadcast it stops them and
 * cancels the repeating alarm. The chosen type and the active flag live in static fields, so they
 * last only for the current process, and the type also travels inside the start intent.
 */
package com.solmero.android.borrow.sensor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

public class SensorAlarmReceiver extends WakefulBroadcastReceiver {
    private static SENSOR_DATA_TYPE currentType;
    private static boolean alarmActive;

    /**
    * 通过AlarmManager设置闹钟事件
    */
    private static void setRecordAlarm(Context context, int interval) {
        Log.d("SensorAlarmReceiver", "setRecordAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SensorAlarmReceiver.class);
        intent.putExtra("alarmType", "alarmStart");
        // currentType must be set before this call or name() throws; setAlarm assigns it first.
        intent.putExtra("sensorType", currentType.name());
        intent.setAction("com.intent.action.dralarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null) {
            // The first trigger is now, then every interval milliseconds on the wall clock, waking
            // the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
        }
    }

    private static void setFinishAlarm(Context context, int delay) {
        Log.d("SensorAlarmReceiver", "setFinishAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SensorAlarmReceiver.class);
        intent.setAction("com.intent.action.dralarm");
        intent.putExtra("alarmType", "alarmStop");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1002, intent, PendingIntent.FLAG_IMMUTABLE);

        if (alarmManager != null) {
            // Fires once, delay milliseconds from now on the elapsed-time clock, which does not
            // shift when the user changes the wall clock.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
        }
    }

    /**
     * 供外部类调用设置闹钟，type = LONG 时为长时间采集，
     * type = SHORT 为短时间采集
     *
     * @param context 当前Context上下文
     * @param type 采集类型，Short or Long
     */
    public static void setAlarm(Context context, SENSOR_DATA_TYPE type) {
        Log.d("SensorAlarmReceiver", "setAlarm");
        // Cancelling first means a second call replaces the earlier schedule instead of adding to
        // it, and it also stops any sensors that schedule started.
        cancelAlarms(context);
        currentType = type;

        if (currentType == SENSOR_DATA_TYPE.SHORT) {
            // SHORT samples every 60,000 ms (1 minute) and stops after 3,600,000 ms (1 hour). LONG
            // samples every 900,000 ms (15 minutes) and stops after 90,000,000 ms (25 hours),
            // which still fits in an int.
            setRecordAlarm(context, 60 * 1000);
            setFinishAlarm(context, 60 * 60 * 1000);
            SensorHelper.getInstance(context).startSensors(currentType);
        } else if (currentType == SENSOR_DATA_TYPE.LONG) {
            setRecordAlarm(context, 15 * 60 * 1000);
            setFinishAlarm(context, 25 * 60 * 60 * 1000);
            SensorHelper.getInstance(context).startSensors(currentType);
        }
        alarmActive = true;
    }

    /**
     * 供外部类调用，取消掉正在设置的所有闹钟
     */
    public static void cancelAlarms(Context context) {
        cancelStartAlarm(context);
        cancelFinishAlarm(context);
        SensorHelper.getInstance(context).stopSensors();
        alarmActive = false;
    }

    private static void cancelStartAlarm(Context context) {
        Intent intent = new Intent(context, SensorAlarmReceiver.class);
        intent.putExtra("alarmType", "alarmStart");
        intent.setAction("com.intent.action.dralarm");
        // For cancel to find the alarm, this PendingIntent must match the scheduled one by action,
        // component and request code 1001; extras play no part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private static void cancelFinishAlarm(Context context) {
        Intent intent = new Intent(context, SensorAlarmReceiver.class);
        intent.putExtra("alarmType", "alarmStop");
        intent.setAction("com.intent.action.dralarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1002, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static boolean isAlarmActive() {
        return alarmActive;
    }

    public enum SENSOR_DATA_TYPE {
        SHORT,
        LONG,
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String alarmType = intent.getStringExtra("alarmType");
        Log.d("SensorAlarmReceiver", "onReceive");
        if (android.text.TextUtils.equals(alarmType, "alarmStart")) {
            String typeName = intent.getStringExtra("sensorType");
            if (typeName != null) {
                // Restores the type from the intent, because the static field may be unset if the
                // process was restarted between alarms.
                currentType = SENSOR_DATA_TYPE.valueOf(typeName);
            }
            alarmActive = true;
            SensorHelper.getInstance(context).startSensors(currentType);
        } else if (android.text.TextUtils.equals(alarmType, "alarmStop")) {
            SensorHelper.getInstance(context).stopSensors();
            // Only the repeating alarm needs cancelling here, since the stop alarm is one-shot and
            // has just fired.
            cancelStartAlarm(context);
            alarmActive = false;
        }
    }
}
