package com.solmero.speedloan1.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.share.DRShareHelper;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    public static class Events {
        final List<Intent> got = new ArrayList<>();

        @Subscribe
        public void on(Intent intent) {
            if (!"com.solmero.android.action.DRA_TRACK".equals(intent.getAction())) {
                got.add(intent);
            }
        }
    }

    /** The intent WeChat sends back to the app's WXEntryActivity with its answer. */
    private static Intent fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=speedloan-weixin-appid";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
    }

    /** WeChat's answers reach the app: a cancelled Moments share and a login code. */
    @Test
    public void weChatAnswersReachTheApp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        Events events = new Events();
        OttoBus.register(events);

        DRShareHelper.setShareScene(SendMessageToWX.Req.WXSceneTimeline);
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(share)).setup().get();
        assertTrue(entry.isFinishing());

        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "wx-code-42";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(login)).setup();

        assertEquals(2, events.got.size());
        assertEquals("WeiXinZone", events.got.get(0).getAction());
        assertEquals("cancel", new JSONObject(events.got.get(0).getStringExtra("RESPONSE")).getString("status"));
        assertEquals("com.solmero.android.account.ACTION_WX_RESPONSE", events.got.get(1).getAction());
        assertEquals("wx-code-42", events.got.get(1).getStringExtra("weixinCode"));
        OttoBus.unregister(events);
    }
}
