/*
 * A small replacement of DBFlow 4 for this project: its log, written to android.util.Log from the
 * minimum level on.
 */
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public final class FlowLog {
    public enum Level {
        V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR), WTF(Log.ASSERT);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    private static volatile Level minimumLoggingLevel = Level.E;

    private FlowLog() {
    }

    public static void setMinimumLoggingLevel(Level level) {
        minimumLoggingLevel = level;
    }

    public static void log(Level level, String message) {
        if (level.ordinal() >= minimumLoggingLevel.ordinal()) {
            Log.println(level.priority, "FlowLog", message);
        }
    }
}
