/*
 * Receives callbacks from the WeChat open SDK. Each incoming intent, whether it arrives at
 * creation or when the running activity is reused, goes to the API object, which calls back onReq
 * or onResp on this activity. Responses are logged and passed to the mini-program helper and then
 * the share helper, after which the activity closes.
 */
package com.solmero.speedloan1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.launchminiprogram.DRLaunchMiniProgramHelper;
import com.solmero.android.share.DRShareHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  private IWXAPI wxApi;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    wxApi = WXAPIFactory.createWXAPI(this, null);
    // Registers with the value stored under the weixin_appid meta-data key before the first
    // handleIntent call uses the API.
    wxApi.registerApp(ContextUtils.getMetaData("weixin_appid"));
    wxApi.handleIntent(getIntent(), this);
  }

  @Override @Instrumented protected void onNewIntent(Intent intent) {
    VdsAgent.onNewIntent(this, intent);
    super.onNewIntent(intent);
    // setIntent keeps getIntent() in step with the intent just delivered.
    setIntent(intent);
    wxApi.handleIntent(intent, this);
  }

  @Override public void onReq(BaseReq baseReq) {
    Log.debug("WX", "req: " + baseReq.getType());
  }

  @Override public void onResp(BaseResp baseResp) {
    Log.debug("WX", "err code: " + baseResp.errCode + ", resp: " + baseResp.getType());
    DRLaunchMiniProgramHelper.handleWxResponse(baseResp);
    DRShareHelper.handleWxResponse(baseResp);
    // Closes the activity after each response, once both helpers have received it.
    finish();
  }
}
