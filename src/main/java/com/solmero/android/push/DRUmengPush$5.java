package com.solmero.android.push;

import android.util.Log;

import com.solmero.android.common.AppContext;
import com.umeng.message.IUmengCallback;

/**
 * Logs the result of a disable request, only when AppContext.isDebug() is true. s and s1 are
 * logged as received.
 */
class DRUmengPush$5 implements IUmengCallback {
    @Override
    public void onSuccess() {
        if (AppContext.isDebug()) {
            Log.d("DRPush", "disable success");
        }
    }

    @Override
    public void onFailure(final String s, final String s1) {
        if (AppContext.isDebug()) {
            Log.d("DRPush", "disable error s = " + s + "s1=" + s1);
        }
    }
}
