// A stand-in for the Geetest GT3 SDK: the web view that shows the captcha page. The page reports to
// the dialog through its JavaScript interface; when it has not done so by the time-out, the listener
// is told, as the SDK does when the page can't be loaded.
package com.geetest.gt3unbindsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class GT3GtWebView extends WebView {
    // not the view's own queue: the view is attached to the dialog only once the page is ready
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GtWebViewListener listener;
    private final Runnable timeout = () -> {
        if (listener != null) {
            listener.onTimeout();
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public GT3GtWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Starts the time-out of the page load, in ms. */
    public void setTimeout(int timeoutMillis) {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, timeoutMillis);
    }

    public void setGtWebViewListener(GtWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(timeout);
        listener = null;
        super.destroy();
    }

    public interface GtWebViewListener {
        /** The time-out has passed; the listener decides whether the page was ready by then. */
        void onTimeout();
    }
}
