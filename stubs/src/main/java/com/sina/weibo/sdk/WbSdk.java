// A stand-in for the Sina Weibo SDK 4.x: registration of the app and the check for the Weibo app.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /** Whether the Weibo app is installed on this device. */
    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Registers the app; the stand-in talks to no Weibo app or server, so nothing reads it. */
    public static void install(Context context, AuthInfo authInfo) {
    }
}
