/*
 * Runs on its own thread and sleeps two seconds so the error screen stays visible, then posts
 * DismissTask to the UI thread; if interrupted, the dismiss is never posted.
 */
package com.geetest.gt3unbindsdk.Bind;

import android.app.Activity;

class OvertimeDelayTask implements Runnable {
    final OvertimeUpdate overtime;

    OvertimeDelayTask(OvertimeUpdate overtime) {
        this.overtime = overtime;
    }

    public void run() {
        try {
            Thread.sleep(2000L);
            ((Activity) overtime.dialog.context).runOnUiThread(new DismissTask(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
