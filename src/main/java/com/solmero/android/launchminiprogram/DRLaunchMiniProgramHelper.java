package com.solmero.android.launchminiprogram;

import android.content.Intent;

import com.solmero.android.common.OttoBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开微信小程序的结果：小程序返回后，以 "LaunchMiniProgram" 事件（RESPONSE 为结果 JSON）发到 OttoBus。
 */
public class DRLaunchMiniProgramHelper {
    public static final String ACTION = "LaunchMiniProgram";

    public static void handleWxResponse(BaseResp baseResp) {
        if (baseResp == null || baseResp.getType() != ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", ACTION);
            json.put("status", baseResp.errCode == BaseResp.ErrCode.ERR_OK ? "success"
                    : baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : "error");
            json.putOpt("extMsg", ((WXLaunchMiniProgram.Resp) baseResp).extMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra("RESPONSE", json.toString());
        OttoBus.post(intent);
    }
}
