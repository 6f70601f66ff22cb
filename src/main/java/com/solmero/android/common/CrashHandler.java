package com.solmero.android.common;

import android.content.Context;
import android.os.Build;

import com.solmero.android.common.utils.UserStorageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 错误收集：未捕获的异常记入本地的崩溃日志列表（UserStorageUtils对象"crash_file"），反馈时随附上传。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The key of the stored LinkedList of crash logs; the feedback services read it.
     */
    private static final String CRASH_FILE = "crash_file";

    private static Context context;

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * Installs the handler in front of the current default one, which still runs after the log is
     * stored.
     */
    public static void init(Context context) {
        CrashHandler.context = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis())
                + " thread: " + thread.getName());
        writer.println("device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        throwable.printStackTrace(writer);
        writer.flush();
        LinkedList<String> logs = getCrashLogs();
        logs.add(text.toString());
        UserStorageUtils.writeObject(context, CRASH_FILE, logs);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * The stored crash logs, oldest first; empty before init or when nothing crashed.
     */
    public static LinkedList<String> getCrashLogs() {
        LinkedList<String> logs = context == null ? null : UserStorageUtils.<LinkedList<String>>readObject(context, CRASH_FILE);
        return logs == null ? new LinkedList<>() : logs;
    }
}
