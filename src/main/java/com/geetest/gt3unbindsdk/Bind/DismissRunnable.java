/*
 * Posted by the bridge's gtClose so the dismiss runs on the UI thread.
 */
package com.geetest.gt3unbindsdk.Bind;

class DismissRunnable implements Runnable {
    final CaptchaDialog.JsBridge bridge;

    DismissRunnable(CaptchaDialog.JsBridge jsBridge) {
        this.bridge = jsBridge;
    }

    @Override
    public void run() {
        this.bridge.getDialog().dismiss();
    }
}
