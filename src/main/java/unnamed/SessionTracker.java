package unnamed;

import android.app.Activity;
import android.content.Context;

import com.growingio.android.sdk.collection.GrowingIO;

/**
 * 会话统计：界面显示时若离上次超过 30 秒，记一次新的会话
 */
public class SessionTracker {
    private static final long SESSION_TIMEOUT = 30 * 1000;
    private static long lastTrack;

    private SessionTracker() {
    }

    public static void init(Context context) {
        lastTrack = 0;
    }

    public static void track(Activity activity) {
        long now = System.currentTimeMillis();
        if (now - lastTrack > SESSION_TIMEOUT) {
            GrowingIO.getInstance().track("session");
        }
        lastTrack = now;
    }
}
