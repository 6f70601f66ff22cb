/*
 * Shows text in one reused toast built on the application context, centered and long, so a new
 * message replaces the current one instead of queueing. Calls from other threads are posted to the
 * main handler before the toast is touched. After showing, the toast is also passed to VdsAgent
 * when VdsAgent.isRightClass accepts the Toast show signature.
 */
package com.solmero.android.foxtalk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.solmero.android.drsocket.utils.HandlerUtils;
import com.solmero.android.drsocket.utils.ThreadUtils;
import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(final Context context, int res) {
        showToast(context, context.getString(res));
    }

    public static void showToast(final Context context, final CharSequence text) {
        if (!ThreadUtils.isMainThread()) {
            HandlerUtils.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    showNow(context, text);
                }
            });
        } else {
            showNow(context, text);
        }
    }

    private static void showNow(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        toast.setText(text);
        toast.show();
        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast(toast);
        }
    }
}
