package com.solmero.android.borrow.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.Wait;
import com.solmero.android.borrow.ui.auth.moxieauth.MoxieAuthActivity;
import com.solmero.android.common.OttoBus;
import com.solmero.android.router.Router;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoxieAuthTest {
    private final List<String> answers = new ArrayList<>();

    @Subscribe
    public void on(Intent intent) {
        if ("MOXIE_ACTION".equals(intent.getAction())) {
            answers.add(intent.getStringExtra("RESPONSE"));
        }
    }

    /**
     * The link's import type goes to Moxie; Moxie's server can't be had here, so the import ends in its
     * server error: the toast, and MOXIE_ACTION answers "fail" (only a success or a confirmed leave hands on the task).
     */
    @Test
    public void importAnswersOnTheBus() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.openUri(from, "drm-sdk://moxie.drm/import?type=taobao");
        Intent open = shadowOf(from).getNextStartedActivity();
        OttoBus.register(this);
        MoxieAuthActivity moxie = Robolectric.buildActivity(MoxieAuthActivity.class, open).setup().get();
        Wait.until("the import", moxie::isFinishing);
        OttoBus.unregister(this);

        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("BIGDATA", answer.getString("action"));
        assertEquals("fail", answer.getString("status"));
        assertTrue(answer.getJSONObject("content").isNull("taskType"));
        assertEquals("导入失败：服务器异常", ShadowToast.getTextOfLatestToast());
    }
}
