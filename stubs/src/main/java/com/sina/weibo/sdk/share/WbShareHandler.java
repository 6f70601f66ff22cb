// A stand-in for the Sina Weibo SDK 4.x: sharing through the Weibo app. The stand-in reaches no Weibo
// app, so a share is answered as the SDK answers when the app is missing: a failed result comes back
// to the activity as a new intent, which doResultIntent reads.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    static final String ERRCODE = "_weibo_resp_errcode";
    static final String ERRMSG = "_weibo_resp_errstr";
    static final int ERR_OK = 0;
    static final int ERR_CANCEL = 1;
    static final int ERR_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Registers the app with the Weibo app; there is none here. */
    public void registerApp() {
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Intent reply = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(ERRCODE, ERR_FAIL)
                .putExtra(ERRMSG, "Weibo is not installed");
        activity.startActivity(reply);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(ERRCODE)) {
            return;
        }
        int code = intent.getIntExtra(ERRCODE, ERR_FAIL);
        if (code == ERR_OK) {
            callback.onWbShareSuccess();
        } else if (code == ERR_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
