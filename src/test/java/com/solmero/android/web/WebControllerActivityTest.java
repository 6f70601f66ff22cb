package com.solmero.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.feedback.FeedbackActivity;
import com.solmero.android.share.DRShareHelper;
import com.solmero.android.share.ShareDefaultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WebControllerActivityTest {
    private final String url = Backend.Server.HOMEPAGE.url() + "h5app/activity.html";
    private Activity from;
    private ActivityController<WebControllerActivity> controller;
    private WebControllerActivity page;
    private WebView webView;

    @Before
    public void openPage() throws Exception {
        Backend.start();
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        from = Robolectric.buildActivity(Activity.class).setup().get();
        WebControllerActivity.openPage(from, url, "活动");
        controller = Robolectric.buildActivity(WebControllerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        page = controller.get();
        webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().contains("Company/www.lender.example WebView/1.5.2"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    @After
    public void closePage() {
        controller.pause().stop().destroy();
    }

    /** What the page's bridge sends: one message to a handler, with a callback id for the answer. */
    private void pageCalls(String handler, JSONObject data, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data.toString()).put("callbackId", callbackId);
        String link = "yy://return/" + Uri.encode(new JSONArray().put(message).toString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    }

    /** The page opens the share panel through DR_OpenUri, and the share's result comes back to it. */
    @Test
    public void pageOpensShareAndHearsItsResult() throws Exception {
        String share = "drm-sdk://share.drm/share?title=" + Uri.encode("借款活动") + "&description=" + Uri.encode("最高两万")
                + "&link=" + Uri.encode("https://www.lender.example/act") + "&iconUrl=" + Uri.encode("https://www.lender.example/i.png");
        pageCalls("DR_OpenUri", new JSONObject().put("uri", share), "cb_1");

        Intent panel = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareDefaultActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("借款活动", panel.getStringExtra("title"));
        assertEquals("https://www.lender.example/act", panel.getStringExtra("link"));
        assertEquals("h5", panel.getStringExtra("dra_src"));

        // WeChat answers the share with "cancelled"
        OttoBus.post(DRShareHelper.buildResponseIntent("WeiXin", -2));
        String js = ((ShadowWebView) shadowOf(webView)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("cb_1") && js.contains("WeiXin") && js.contains("cancel"));
    }

    /** DR_ShareMenu turns the page's share menu on; the menu opens the share panel for the page's link. */
    @Test
    public void shareMenuSharesThePage() throws Exception {
        pageCalls("DR_ShareMenu", new JSONObject().put("enable", true).put("title", "邀请好友").put("description", "一起借")
                .put("link", "https://www.lender.example/invite").put("iconUrl", "https://www.lender.example/i.png"), "cb_2");

        assertTrue(shadowOf(page).clickMenuItem(R.id.actionbar_menu_share));
        Intent panel = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareDefaultActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("https://www.lender.example/invite", panel.getStringExtra("link"));
        assertEquals("native", panel.getStringExtra("dra_src"));
    }

    /** A page's solmero:// link opens the module's screen as its drm-sdk:// link does; closeSelf=1 closes the page
     *  behind it once that screen returns. */
    @Test
    public void solmeroLinkOpensFeedbackAndClosesThePage() {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "solmero://feedback.drm/feedback?closeSelf=1"));
        ShadowActivity.IntentForResult feedback = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(FeedbackActivity.class.getName(), feedback.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(feedback.intent, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
    }
}
