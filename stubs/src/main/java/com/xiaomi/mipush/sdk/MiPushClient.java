// A stand-in for the Xiaomi push SDK. Registration needs Xiaomi's push service, which is not on this
// device: registerPush gets no answer and the app has no registration id, as with the SDK when the
// service can't be reached.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** The registration id, or null while the app is not registered. */
    public static String getRegId(Context context) {
        return null;
    }
}
