package unnamed;

import com.growingio.android.sdk.collection.GrowingIO;

/**
 * 埋点：事件交给 GrowingIO
 */
public class Analytics {
    private Analytics() {
    }

    public static void trackEvent(String eventName) {
        GrowingIO.getInstance().track(eventName);
    }
}
