/*
 * Starts a WeChat login request and closes at once. Without the WeChat app it shows a toast and
 * finishes; otherwise it registers the app id from metadata and sends an authorization request for
 * the user-info scope. Nothing in this activity handles the reply.
 */
package com.solmero.android.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.solmero.android.common.utils.ContextUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录
 */
public class WeixinAuthActivity extends Activity {

	// IWXAPI 是第三方app和微信通信的openApi接口
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, null);
		boolean installed = wxApi.isWXAppInstalled();
		if (!installed) {
			Toast toast = Toast.makeText(this, R.string.drshare_xmlShares_noWechatApp, Toast.LENGTH_SHORT);
			toast.show();
			if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
				VdsAgent.showToast(toast);
			}
			finish();
			return;
		}
		wxApi.registerApp(ContextUtils.getMetaData("weixin_appid"));
		final SendAuth.Req req = new SendAuth.Req();
		// The state string is sent with the request so the receiver of the reply can match it to
		// this login.
		req.scope = "snsapi_userinfo";
		req.state = "weixinLogin";
		wxApi.sendReq(req);
		finish();
	}

}
