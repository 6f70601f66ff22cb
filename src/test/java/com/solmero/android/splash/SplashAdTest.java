package com.solmero.android.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.solmero.android.Wait;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.web.WebControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * The day's first start only fetches the ad and its picture; the next start shows it, and a tap on it
     * opens the ad's page.
     */
    @Test
    public void adIsFetchedThenShownAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        UrlBuilder.setBaseUrl(app.getString(com.solmero.speedloan1.R.string.BORRWER_SERVER));
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        String page = Backend.Server.HOMEPAGE.url() + "h5app/gift.html";
        Backend.start().table("splashAds").put("1", Map.of("title", "新人礼包", "url", page,
                "image", picture.toByteArray(), "fullScreen", true, "isAD", true, "duration", 3));
        SharedPreferences status = app.getSharedPreferences("SplashStatus", 0);

        SplashAdActivity first = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(app.getString(R.string.drsplash_action_splash_finish), shadowOf(first).getNextStartedActivity().getAction());
        Wait.until("the ad's picture", () -> status.getBoolean("AdReady", false));

        SplashAdActivity second = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertFalse(second.isFinishing());
        second.findViewById(R.id.ivAdImage).performClick();
        Intent opened = shadowOf(second).getNextStartedActivity();
        assertEquals(WebControllerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
        assertTrue(second.isFinishing());
    }
}
