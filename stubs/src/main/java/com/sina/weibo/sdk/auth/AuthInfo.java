// A stand-in for the Sina Weibo SDK 4.x: the app key, redirect URL and scope of the app (read by nothing here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
