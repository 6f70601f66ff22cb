package com.solmero.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solmero.android.Wait;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.imagepicker.entity.PickResult;
import com.solmero.android.imagepicker.image.ImageOptionActivity;
import com.solmero.android.router.Router;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private Application app;
    private Map<String, Object> stored;

    @Before
    public void setUp() throws Exception {
        stored = Backend.start().table("feedback");
        stored.clear();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        UrlBuilder.setBaseUrl(app.getString(com.solmero.speedloan1.R.string.BORRWER_SERVER));
        User user = new User();
        user.setAid("1001");
        UserStatus.setUser(user);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the feedback page as the help centre does. */
    private FeedbackActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.openUri(from, "drm-sdk://feedback.drm/feedback");
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A feedback text with two pictures goes up with the app, system and device information and the crash logs. */
    @Test
    public void feedbackWithTwoImagesIsStored() throws Exception {
        UserStorageUtils.writeObject(app, "crash_file", new LinkedList<>(List.of("java.lang.IllegalStateException: boom")));
        FeedbackActivity page = open();
        ((EditText) page.findViewById(R.id.edtFeedback)).setText("还款页面打不开");

        page.findViewById(R.id.imgAdd).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageOptionActivity.class.getName(), picker.intent.getComponent().getClassName());
        List<String> picked = Arrays.asList(photo("a.jpg", Color.RED).getPath(), photo("b.jpg", Color.BLUE).getPath());
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_image_pick_result", new PickResult(picked)));
        LinearLayout images = page.findViewById(R.id.layoutImgs);
        Wait.until("two thumbnails", () -> images.getChildCount() == 3);

        assertTrue(shadowOf(page).clickMenuItem(R.id.menuItemSubmit));
        Wait.until("the feedback to be stored", page::isFinishing);
        assertEquals(1, stored.size());
        Map<?, ?> feedback = (Map<?, ?>) stored.values().iterator().next();
        assertEquals("还款页面打不开", feedback.get("feedback"));
        assertEquals("1001", feedback.get("borrowerId"));
        assertEquals("SPEED_LOAN", feedback.get("productCode"));
        assertTrue(String.valueOf(feedback.get("deviceInfo")).length() > 0);
        assertTrue(String.valueOf(feedback.get("sysInfo")).contains("Android"));
        assertEquals(2, ((List<?>) feedback.get("images")).size());
        assertEquals(List.of("java.lang.IllegalStateException: boom"), feedback.get("crashLogs"));
        assertEquals(page.getString(R.string.drfeedback_feedback_success), ShadowToast.getTextOfLatestToast());
    }

    /** Nothing to send: the page sends nothing; blank text is refused by the server and the page stays open. */
    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity page = open();
        assertTrue(shadowOf(page).clickMenuItem(R.id.menuItemSubmit));
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.edtFeedback)).setText("   ");
        shadowOf(page).clickMenuItem(R.id.menuItemSubmit);
        Wait.until("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertFalse(page.isFinishing());
        assertTrue(stored.isEmpty());
    }
}
