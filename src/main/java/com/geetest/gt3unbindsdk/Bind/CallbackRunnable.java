/*
 * Runs on the UI thread to pass the page's verdict to the dialog's Callback2 listener. Result code
 * 1 becomes true and any other code becomes false.
 */
package com.geetest.gt3unbindsdk.Bind;

class CallbackRunnable implements Runnable{
    final CaptchaDialog.JsBridge bridge;
    final int result;
    final String message;

    CallbackRunnable(CaptchaDialog.JsBridge jsBridge, int result, String message) {
        this.bridge = jsBridge;
        this.result = result;
        this.message = message;
    }

    @Override
    public void run() {
        // With no listener set, the verdict is dropped.
        if (this.bridge.getDialog().listener != null) {
            if (result == 1) {
                this.bridge.getDialog().listener.onResult(true, this.message);
            } else {
                this.bridge.getDialog().listener.onResult(false, this.message);
            }
        }
    }
}
