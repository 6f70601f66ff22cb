package com.solmero.android.push;

import android.util.Log;

import com.solmero.android.common.AppContext;
import com.umeng.message.IUmengCallback;

/**
 * Logs the result of an enable request, only when AppContext.isDebug() is true. s and s1 are
 * logged as received.
 */
class DRUmengPush$4 implements IUmengCallback {
    @Override
    public void onSuccess() {
        if (AppContext.isDebug()) {
            Log.d("DRPush", "enable success");
        }
    }

    @Override
    public void onFailure(final String s, final String s1) {
        if (AppContext.isDebug()) {
            Log.d("DRPush", "enable error s = " + s + "s1=" + s1);
        }
    }
}
