/*
 * Wraps android.util.Log so that debug, info, warn and stack-trace output is written only when
 * AppContext.isDebug() is true, while error output is always written. logException sends the
 * exception to logStackTrace with a null tag, which becomes the default tag "DR_Stack".
 */
package com.solmero.android.common.utils;

import com.solmero.android.common.AppContext;

public class Log {
	public static void debug(String tag, String message) {
		if (AppContext.isDebug()) {
			android.util.Log.d(tag, message);
		}
	}

	public static void debug(String tag, String message, Throwable tr) {
		if (AppContext.isDebug()) {
			android.util.Log.d(tag, message, tr);
		}
	}

    public static void info(String tag, String message) {
        if (AppContext.isDebug()) {
            android.util.Log.i(tag, message);
        }
    }

	public static void warn(String tag, String message) {
		if (AppContext.isDebug()) {
			android.util.Log.w(tag, message);
		}
	}

	public static void warn(String tag, Throwable tr) {
		if (AppContext.isDebug()) {
			android.util.Log.w(tag, tr);
		}
	}

    public static void warn(String tag, String message, Throwable tr) {
        if (AppContext.isDebug()) {
            android.util.Log.w(tag, message, tr);
        }
    }

	/**
	 * Not gated by the debug flag, so errors also show in release builds.
	 */
	public static void error(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable tr) {
		android.util.Log.e(tag, message, tr);
	}

	/**
	 * Builds the trace text itself: the exception's toString, then one indented line per stack
	 * frame, logged at warn level. Nothing is logged for a null exception or outside debug mode.
	 */
	public static void logStackTrace(String tag, Exception e) {
		if (AppContext.isDebug()) {
			if (e != null) {
				if (tag == null) {
					tag = "DR_Stack";
				}
				StringBuilder sb = new StringBuilder();
				sb.append(e.toString());
				for (StackTraceElement element : e.getStackTrace()) {
					sb.append("\n\t\t\t\t");
					sb.append(element.toString());
				}
				android.util.Log.w(tag, sb.toString());
			}
		}
	}

    public static void logException(Exception e) {
        logStackTrace(null, e);
    }

}
