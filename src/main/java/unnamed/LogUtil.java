package unnamed;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
