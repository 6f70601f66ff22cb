/*
 * Runs on the UI thread once the error screen's delay ends. It dismisses the dialog, and only for
 * code "21" also calls the listener's onError.
 */
package com.geetest.gt3unbindsdk.Bind;

class DismissTask implements Runnable {
    final OvertimeDelayTask delay;

    DismissTask(OvertimeDelayTask overtimeDelayTask) {
        this.delay = overtimeDelayTask;
    }

    @Override
    public void run() {
        this.delay.overtime.dialog.dismiss();
        // Exact match on the stored code; a code that still has letters, such as "21x", does not
        // match.
        if ("21".equals(this.delay.overtime.code)) {
            // 对21进行特殊处理
            this.delay.overtime.dialog.listener.onError();
        }
    }
}
