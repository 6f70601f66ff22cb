/*
 * Adapts the Huawei push agent to IPush: init only requests a token, which arrives later through
 * DRHuaweiPushReceiver.onToken and is stored with setToken.
 */
package com.solmero.android.push;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;

/**
 * huawei implementation of DRPush
 */
class DRHuaweiPush implements IPush {


    /**
     * Shared by all instances; stays empty until onToken stores a token, so getRegistrationId
     * returns an empty string before then.
     */
    private static String token = "";
	

    public static void setToken(final String token){
        DRHuaweiPush.token = token;
    }



    @Override
    public void init(DRPushConfig config) {
        PushManager.requestToken(config.getContext());
    }

	@Override
	public void onAppStart(Context context) {
        PushManager.enableReceiveNotifyMsg(context,true);
        PushManager.enableReceiveNormalMsg(context,true);
	}

	@Override
	public String getRegistrationId(Context context) {
		return token;
	}

}
