package com.solmero.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.router.Router;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String LINK = "https://www.lender.example/invite";

    public static class Tracks {
        final List<String> data = new ArrayList<>();

        @Subscribe
        public void on(Intent intent) {
            if ("com.solmero.android.action.DRA_TRACK".equals(intent.getAction())) {
                data.add(intent.getStringExtra("data"));
            }
        }
    }

    private ShareDefaultActivity openPanel() {
        return openPanel("drm-sdk://share.drm/share?title=" + Uri.encode("速贷") + "&description=" + Uri.encode("借钱快")
                + "&link=" + Uri.encode(LINK) + "&iconUrl=" + Uri.encode("https://www.lender.example/i.png") + "&dra_src=native");
    }

    private ShareDefaultActivity openPanel(String share) {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.openUri(from, share);
        return Robolectric.buildActivity(ShareDefaultActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The panel shows the eight channels; copy link puts the link on the clipboard and tracks the share. */
    @Test
    public void copyLinkCopiesAndTracks() {
        ShareDefaultActivity panel = openPanel();
        LinearLayout rows = panel.findViewById(R.id.flowly);
        assertEquals(2, rows.getChildCount());
        Tracks tracks = new Tracks();
        OttoBus.register(tracks);

        panel.findViewById(128).performClick();
        ClipboardManager clipboard = (ClipboardManager) panel.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        assertTrue(tracks.data.get(0), tracks.data.get(0).contains("CopyLink"));
        OttoBus.unregister(tracks);
    }

    /** WeChat gets the link tagged with its channel; without the WeChat app the share ends with a notice. */
    @Test
    public void weChatShareWithoutWeChat() {
        ShareDefaultActivity panel = openPanel();
        panel.findViewById(1).performClick();
        Intent weixin = shadowOf(panel).getNextStartedActivity();
        assertEquals(WeixinShareActivity.class.getName(), weixin.getComponent().getClassName());
        assertEquals(LINK + "?dra_channel=WeiXin&dra_src=native", weixin.getStringExtra("link"));
        assertTrue(panel.isFinishing());

        WeixinShareActivity share = Robolectric.buildActivity(WeixinShareActivity.class, weixin).setup().get();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    /** An image share has no link: WeChat gets the image alone. */
    @Test
    public void imageShareWithoutALink() {
        ShareDefaultActivity panel = openPanel("drm-sdk://share.drm/share?type=image&iconUrl=" + Uri.encode("https://www.lender.example/i.png"));
        panel.findViewById(1).performClick();
        Intent weixin = shadowOf(panel).getNextStartedActivity();
        assertEquals(WeixinShareActivity.class.getName(), weixin.getComponent().getClassName());
        assertEquals(null, weixin.getStringExtra("link"));
    }
}
