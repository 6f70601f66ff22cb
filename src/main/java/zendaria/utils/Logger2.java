package zendaria.utils;

import android.util.Log;

/**
 * 风险采集的日志
 */
public class Logger2 {
    private Logger2() {
    }

    public static void log(String message) {
        Log.d("zendaria", message);
    }
}
