package com.solmero.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solmero.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stub.backend.Backend;
import stub.backend.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    /** Analytics: the app start sets up tracking; a tracked event is stored and uploaded to the collector. */
    @Test
    public void trackedEventIsStoredAndUploadedToTheCollector() throws Exception {
        Backend backend = Backend.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        String target = "apply" + System.nanoTime();
        HashMap<String, String> data = new HashMap<>();
        data.put("target", target);

        DRAnalytics.getInstance().trackEvent(activity, "click", data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Wait.until("the upload", () -> event(backend, target) != null);
        Map<?, ?> event = event(backend, target);
        assertEquals("click", event.get("e"));
        assertEquals("uloan", event.get("appid"));
        assertEquals("dr", event.get("tna"));
    }

    private static Map<?, ?> event(Backend backend, String target) {
        return backend.table(ServicesApi.ANALYTICS_EVENTS).values().stream().map(e -> (Map<?, ?>) e)
                .filter(e -> e.get("data") instanceof Map && target.equals(((Map<?, ?>) e.get("data")).get("target")))
                .findFirst().orElse(null);
    }
}
