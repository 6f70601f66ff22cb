/*
 * Starts WeChat authorization for an activity. The API object is created and registered on the
 * first login() call and reused afterwards. If WeChat is not installed, only a toast is shown;
 * otherwise an auth request with the user-info scope is sent.
 */
package com.solmero.android.account.login.internal;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.Log;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.widgets.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinLoginHelper {

    private BaseActivity activity;
    private IWXAPI wxApi;
    private ThirdPartyLogin thirdPartyLogin;

    public WeixinLoginHelper(BaseActivity activity, ThirdPartyLogin thirdPartyLogin) {
        this.activity = activity;
        this.thirdPartyLogin = thirdPartyLogin;
    }

    public void login() {
        if (wxApi == null) {
            // The third argument enables WeChat's signature check, and !isDebug turns it on only
            // in release builds.
            wxApi = WXAPIFactory.createWXAPI(activity, Account.Login.getInstance().getWeixinAppId(), !AppContext.isDebug());
            wxApi.registerApp(Account.Login.getInstance().getWeixinAppId());

        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(activity, R.string.drlogin_thirdPartLoginWeixinNotInstall);
            return;
        }

        // No loading indicator is shown here, unlike the Weibo helper.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state value unchanged with its auth response, so the reply can be
        // matched to this request.
        req.state = "weixinLogin";

        //invoke the API to send the req to WeiXin Login server
        wxApi.sendReq(req);
        Log.debug("dev", "test: wx login");
    }

}
