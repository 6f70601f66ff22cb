package com.solmero.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.borrow.router.RouterAuthUtils;
import com.solmero.android.feedback.FeedbackActivity;
import com.solmero.android.router.error.TargetNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    private final List<Object> results = new ArrayList<>();
    private final Callback callback = new Callback() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onError(Throwable throwable) {
            results.add(throwable);
        }
    };

    /** A drm-sdk link reaches the module that the manifest names for it; the module answers the caller. */
    @Test
    public void linkOpensItsModuleWhichAnswers() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.openUri(from, "drm-sdk://feedback.drm/feedback?imagePath=%2Fshot.png", callback, true);

        ShadowActivity.IntentForResult launch = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Router.ROUTER_REQUEST_CODE, launch.requestCode);
        Intent started = launch.intent;
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/shot.png", started.getStringExtra("imagePath"));

        Activity target = Robolectric.buildActivity(Activity.class, started).get();
        RouterAuthUtils.sendResult(RouterAuthUtils.getUniqueKey(target), "FEEDBACK", true, null);
        RouterAuthUtils.sendResult(RouterAuthUtils.getUniqueKey(target), "FEEDBACK", false, null);
        assertEquals(List.of("{\"type\":\"FEEDBACK\",\"payload\":{\"result\":true}}"), results);
    }

    /** A link that no module takes (the tree has no PDF viewer) fails to the caller. */
    @Test
    public void linkWithoutTargetFails() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.openUri(from, "drm-sdk://pdfview.drm/pdfview?link=x.pdf", callback);

        assertTrue(results.get(0) instanceof TargetNotFoundException);
        assertEquals(null, shadowOf(from).getNextStartedActivity());
    }
}
