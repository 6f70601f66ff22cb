// A stand-in for the Huawei push agent SDK. It needs Huawei's push service, which is not on this
// device: a token request gets no answer (PushEventReceiver.onToken is never called), as with the
// SDK on a device without the service.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
