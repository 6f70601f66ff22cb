// A stand-in for a part of the Geetest GT3 SDK (compiled with the app from stubs/src/app/java, in the package of the SDK files
// it uses): hears the time-out of the captcha page and reports a page that never became ready as
// error 202.
package com.geetest.gt3unbindsdk.Bind;

import com.geetest.gt3unbindsdk.GT3GtWebView;

class DialogWebViewListener implements GT3GtWebView.GtWebViewListener {
    final CaptchaDialog dialog;

    DialogWebViewListener(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeout() {
        if (!this.dialog.ready && this.dialog.listener != null) {
            this.dialog.listener.onReady("202", false);
        }
    }
}
