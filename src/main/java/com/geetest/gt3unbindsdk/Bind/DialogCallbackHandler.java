/*
 * Passes the dialog's Callback2 events on to the owning GT3GeetestUtilsBind: readiness, errors and
 * close go to the owner's listener, with load statistics. A successful result goes straight to the
 * listener in custom mode; otherwise it starts the owner's ValidateTask with the message. A failed
 * result shakes the web view. Each call to the owner's listener is skipped when that listener is
 * null.
 */
package com.geetest.gt3unbindsdk.Bind;

import android.os.SystemClock;
import android.util.Log;

class DialogCallbackHandler  implements CaptchaDialog.Callback2 {

    final GT3GeetestUtilsBind owner;
    /**
     * The last five onTick times, oldest first.
     */
    long[] timestamps;

    DialogCallbackHandler(GT3GeetestUtilsBind bind) {
        this.owner = bind;
        timestamps = new long[5];
    }

    public void onResult(boolean success, String message) {
        if (success) {
            if (this.owner.listener != null) {
                if (owner.listener.gt3SetIsCustom()) {
                    owner.listener.gt3GetDialogResult(success, message);
                }else {
                    owner.listener.gt3GetDialogResult(message);
                    // A new task is created for each successful result.
                    owner.validateTask = owner.new ValidateTask();
                    owner.validateTask.execute(message);
                }
            }
        } else {
            this.owner.dialog.shakeWebView();
        }
    }

    public void onTick() {
        // Shifts every entry one slot left and appends the current time, e.g. [a,b,c,d,e] becomes
        // [b,c,d,e,now].
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.length - 1);
        timestamps[timestamps.length - 1] = SystemClock.uptimeMillis();
        long oldestClick = timestamps[0];
        SystemClock.uptimeMillis();
    }

    public void onReady(String message, Boolean success) {
        Log.i("Timessss",""+success);
        // Unboxed here, so a null Boolean would throw; CaptchaDialog passes only true or false.
        if (success) {
            if (this.owner.listener != null) {
                this.owner.statistics.setLoadResult("1");
                this.owner.listener.gt3DialogReady();
                this.owner.listener.gt3GeetestStatisticsJson(this.owner.buildStatistics(""));
            }
        } else {
            if (this.owner.listener != null) {
                // On failure the dialog switches to its error screen, and the statistics record
                // load result "0" with the code.
                this.owner.dialog.showError("网络不给力",message);
                this.owner.statistics.setLoadResult("0");
                this.owner.listener.gt3DialogOnError(message);
                this.owner.listener.gt3GeetestStatisticsJson(this.owner.buildStatistics(message));
            }
        }
    }

    public void onStart() {
    }

    public void onClose() {
        if (this.owner.listener != null) {
            this.owner.listener.gt3CloseDialog(1);
        }
    }

    public void onSuccessClose() {
    }

    public void onError() {
    }
}
