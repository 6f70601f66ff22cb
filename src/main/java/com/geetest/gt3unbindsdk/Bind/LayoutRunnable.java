/*
 * Runs on the UI thread after the page reports ready. It makes the dialog's web view the content
 * and sizes it from webWidth and heightPercent, creating a new view first if the old one was
 * released.
 */
package com.geetest.gt3unbindsdk.Bind;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.geetest.gt3unbindsdk.GT3GtWebView;

class LayoutRunnable implements Runnable{
    final CaptchaDialog.JsBridge bridge;

    LayoutRunnable(CaptchaDialog.JsBridge jsBridge) {
        this.bridge = jsBridge;
    }

    @Override
    public void run() {
        // After releaseWebView the field is null, and a new view is made with wrap-content params.
        if (this.bridge.getDialog().webView == null) {
            this.bridge.getDialog().webView = new GT3GtWebView(this.bridge.getDialog().context);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.bridge.getDialog().webView.setLayoutParams(layoutParam);
        }
        this.bridge.getDialog().setContentView(this.bridge.getDialog().webView);
        // Portrait: webWidth is the width and the height is heightPercent of it, e.g. 868 at 60
        // gives (int)(0.6*868)=520.
        if (this.bridge.getDialog().context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams param = this.bridge.getDialog().webView.getLayoutParams();
            param.width = this.bridge.getDialog().webWidth;
            if (this.bridge.getDialog().heightPercent != 0) {
                param.height = (int) (this.bridge.getDialog().heightPercent / 100.0F * this.bridge.getDialog().webWidth);
            } else {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            this.bridge.getDialog().webView.setLayoutParams(param);
        } else {
            // Landscape: webWidth becomes the height and the width is webWidth divided by the
            // fraction, e.g. 864 at 60 gives (int)(864/0.6)=1440; a value of 0 uses wrap content,
            // which also avoids dividing by zero.
            ViewGroup.LayoutParams param = this.bridge.getDialog().webView.getLayoutParams();
            param.height = this.bridge.getDialog().webWidth;
            if (this.bridge.getDialog().heightPercent != 0) {
                param.width = (int) (this.bridge.getDialog().webWidth / (this.bridge.getDialog().heightPercent / 100.0F));
            } else {
                param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            this.bridge.getDialog().webView.setLayoutParams(param);
        }
    }
}
