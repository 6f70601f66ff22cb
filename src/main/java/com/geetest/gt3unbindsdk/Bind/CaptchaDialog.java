/*
 * Shows a captcha page in a web view inside a dialog, and swaps the dialog's content between a
 * loading layout, the web view, a success layout and an error layout. applyConfig copies config
 * values into fields and then calls loadChallenge, which builds the query string, sizes the view
 * and loads the page with a JsBridge attached as "JSInterface". The page calls back through
 * JsBridge, and each bridge method posts its view changes to the Activity's UI thread through a
 * runnable and reports to the Callback2 listener. The context is cast to Activity to post that
 * work and to check isFinishing, so it must be an Activity.
 */
package com.geetest.gt3unbindsdk.Bind;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.gt3unbindsdk.GT3GtWebView;
import com.geetest.gt3unbindsdk.ScreenUtils;
import com.geetest.sdk.R;
import com.growingio.android.sdk.agent.VdsAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDialog extends Dialog {
    public CaptchaDialog(Context context) {
        super(context);
        this.context = context;
        Log.i("Timessss","进了webview");
        // The view is built here so loadChallenge can load the page before the dialog is shown;
        // LayoutRunnable creates a new one only when this field is null.
        this.webView = new GT3GtWebView(this.context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.webView.setLayoutParams(layoutParams);
    }

    private String language = "zh-cn";
    private String gt;
    private String challenge;
    private String apiType;
    private String apiServer;
    private String extraParam;
    private String staticServers;
    private String mode = "embed";
    private Boolean pending = Boolean.valueOf(false);
    Context context;
    GT3GtWebView webView;
    private Dialog dialog = this;
    private String query;
    /**
     * Set by setListener; the bridge callbacks and loadChallenge check it for null before calling
     * it.
     */
    Callback2 listener;
    public Boolean showing = Boolean.valueOf(false);
    /**
     * Pixel width from computeWidth; LayoutRunnable uses it as one side of the view and as the
     * base for heightPercent.
     */
    int webWidth;
    private int webHeight;
    /**
     * Height as a percent of webWidth; 0 means the web view wraps its content.
     */
    int heightPercent;
    /**
     * While true, show() does nothing and gtReady is ignored; loadChallenge, dismiss and hide
     * reset it to false.
     */
    boolean blocked = false;
    /**
     * Set by gtReady and cleared by dismiss and hide.
     */
    boolean ready = false;
    private RelativeLayout loadingLayout;
    private GT3GifView loadingGif;
    private View successView;
    private View loadingView;
    boolean loading = true;
    private RelativeLayout successLayout;
    RelativeLayout overtimeLayout;
    View overtimeView;
    TextView codeTextView;
    TextView messageTextView;

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The timeout goes into both the query and the web view. Language must be set before this
     * runs, because it is copied into the query here.
     */
    private void loadChallenge(int timeout) {
        Log.i("Timessss","进了webview");
        this.blocked = false;
        boolean tracked = true;
        this.loading = true;
        // Values are joined as given, without encoding, and a null field appears as the text null.
        // apiType is both the name of the parameter carrying extraParam and the value of type,
        // e.g. "slide" with "x" gives "&slide=x&type=slide".
        this.query = "?&gt=" + this.gt + "&challenge=" + this.challenge + "&lang=" + this.language + "&title=" + "" + "&" + apiType + "=" + this.extraParam + "&type=" + this.apiType + "&api_server=" + this.apiServer + "&static_servers=" + this.staticServers + "&width=" + "100%" + "&timoout=" + timeout;

        // Computed once per load and read later by LayoutRunnable when the page reports ready.
        this.webWidth = this.computeWidth();
        this.webHeight = this.computeHeight();

        String url = "https://static.geetest.com/static/appweb/app3-index.html" + this.query;
        Log.i("GtDialog", "url: " + url);
        // 初始化webview并加载内容
        if (this.webView != null) {
            try {
                GT3GtWebView view = this.webView;
                view.loadUrl(url);
                // 通知 GrowingIO 页面加载
                if (VdsAgent.isRightClass("com/geetest/gt3unbindsdk/GT3GtWebView", "loadUrl", "(Ljava/lang/String;)V",
                        "com/tencent/smtt/sdk/WebView")) {
                    VdsAgent.loadUrl(view, url);
                } else {
                    tracked = false;
                }
                if (!tracked && VdsAgent.isRightClass("com/geetest/gt3unbindsdk/GT3GtWebView", "loadUrl",
                        "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                    VdsAgent.loadUrl(view, url);
                }
                this.webView.buildLayer();
                // 添加JS交互接口
                this.webView.addJavascriptInterface(new JsBridge(), "JSInterface");
                this.webView.setTimeout(timeout);
                this.webView.setGtWebViewListener(new DialogWebViewListener(this));
            } catch (Exception ex) {
                // Any setup exception is reported through onReady with code 204u and status false.
                if (this.listener != null) {
                    Log.i("Timessss","webview加载出错 204u");
                    listener.onReady("204u", false);
                }
            }
        }
    }

    public boolean isShowing() {
        return super.isShowing();
    }

    private float getDensity() {
        return this.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Example, portrait 1080x1920 at density 3: 1080*3/4=810, then 810*4/5=648, which is 216 dp,
     * so it is raised to (int)(3*289.5)=868. Landscape 1920x1080 at density 2: 1080*4/5=864, which
     * is 432 dp, so 864 is kept.
     */
    private int computeWidth() {
        int width = ScreenUtils.getScreenWidth(this.getContext());
        int height = ScreenUtils.getScreenHeight(this.getContext());
        float density = this.getDensity();
        int dialogWidth;
        // Portrait takes three quarters of the width, while landscape starts from the full height,
        // the shorter side; integer division truncates.
        if (width < height) {
            dialogWidth = width * 3 / 4;
        } else {
            dialogWidth = height;
        }
        dialogWidth = dialogWidth * 4 / 5;
        // Converts pixels to dp, rounded to the nearest value; below 290 dp the width is raised to
        // 289.5 dp in pixels.
        if ((int) ((float) dialogWidth / density + 0.5F) < 290) {
            dialogWidth = (int) (density * 289.5F);
        }
        return dialogWidth;
    }


    private int computeHeight() {
        ScreenUtils.getScreenWidth(this.getContext());
        ScreenUtils.getScreenHeight(this.getContext());
        // Always 500 dp in pixels, e.g. 1500 at density 3, whatever the screen size.
        return (int) (this.getContext().getResources().getDisplayMetrics().density * 500.0F);
    }

    public void setListener(Callback2 callback) {
        this.listener = callback;
    }

    /**
     * The dialog opens on the loading layout; LayoutRunnable, OvertimeUpdate or showSuccess later
     * replace the content.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.gt3_wait_progressdialog);
        loadingLayout = findViewById(R.id.gt3_wait_ll);
        loadingGif = findViewById(R.id.gt3_wait_iv);
        // 等待dialog动画
        loadingGif.play();
        loadingGif.setGifResource(new ThemeResources().getLogoRes());
        loadingView = findViewById(R.id.gt3_wait_view1);
        // ShowFlag is one static switch for all instances; INVISIBLE hides the layout but keeps
        // its space.
        if(new ShowFlag().isEnabled()){
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);

        }else{
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the success animation calls its listener, CloseListener dismisses the dialog and then
     * sends onSuccessClose.
     */
    public void showSuccess() {
        this.setContentView(R.layout.gt3_success_progressdialog);
        successView = findViewById(R.id.gt3_success_view2);
        successLayout = findViewById(R.id.gt3_success_lll);
        if(new ShowFlag().isEnabled()){

            successLayout.setVisibility(View.VISIBLE);
            successView.setVisibility(View.VISIBLE);

        }else{

            successLayout.setVisibility(View.INVISIBLE);
            successView.setVisibility(View.INVISIBLE);
        }
        GT3View successImage = findViewById(R.id.gt3_success_iv);
        successImage.play();
        successImage.setGtListener(new CloseListener(this));
    }

    /**
     * Set the language and listener first, since loadChallenge copies the language and reports
     * setup failures to the listener.
     */
    public void applyConfig(CaptchaConfig config, int timeout) {
        gt = config.getGt();
        challenge = config.getChallenge();
        // An empty server falls back to api.geetest.com; the value must not be null, because
        // equals is called on it.
        if (!config.getApiServer().equals("") && config.getApiServer().length() != 0) {
            apiServer = config.getApiServer();
        } else {
            apiServer = "api.geetest.com";
        }
        // Only the brackets are removed, e.g. "[a,b]" becomes "a,b".
        staticServers = config.getStaticServers().replace("[", "").replace("]", "");
        apiType = config.getApiType();
        extraParam = config.getExtraParam();
        heightPercent = config.getHeightPercent();
        this.loadChallenge(timeout);
    }

    // 销毁webView
    public void releaseWebView() {
        // With the context cleared, a later dismiss skips super.dismiss, because the Activity
        // check fails on null.
        this.context = null;
        if (this.webView != null) this.webView.destroy();
        this.webView = null;
    }

    public void show() {
        // A blocked dialog stays hidden.
        if(this.blocked)
            return;
        // Kept separately from super.isShowing; show, dismiss and hide keep the two in step.
        this.showing = true;
        super.show();
        VdsAgent.showDialog(this);
    }

    public void dismiss() {
        this.showing = false;
        this.blocked = false;
        this.ready = false;
        // The bridge and the view's parent link are removed before the view is destroyed.
        if (this.webView != null){
            this.webView.removeJavascriptInterface("JSInterface");
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
        }

        Activity activity;
        // The window is closed only for a live Activity; with a null context or a finishing
        // Activity, the flags are still reset but the window stays.
        if ((activity = (Activity) this.context)!=null&&!activity.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * Resets the same flags as dismiss but keeps the web view.
     */
    public void hide() {
        this.showing = false;
        this.blocked = false;
        this.ready = false;
        super.hide();
    }

    // 行为失败抖动提示
    public void shakeWebView() {
        // The 17 keyframes swing the view up to 4 px each way in two full cycles over 500 ms.
        ObjectAnimator o = ObjectAnimator.ofFloat(this.webView, "translationX", 0.0F, 2.0F, 4.0F, 2.0F, 0.0F, -2.0F, -4.0F, -2.0F, 0.0F, 2.0F, 4.0F, 2.0F, 0.0F, -2.0F, -4.0F, -2.0F, 0.0F);
        o.setDuration(500L);
        o.start();
    }

    /**
     * May be called from the bridge thread, so the work is posted to the UI thread; note that
     * errorCode goes into the code slot of OvertimeUpdate and userError into the message slot.
     */
    public void showError(String userError, String errorCode) {
        ((Activity) context).runOnUiThread(new OvertimeUpdate(this, errorCode, userError));
    }


    // 验证插件与web交互
    class JsBridge {
        private JsBridge() {}

        /**
         * Gives the runnables in this package access to the outer dialog.
         */
        CaptchaDialog getDialog() {
            return CaptchaDialog.this;
        }

        @JavascriptInterface
        public void gtCallBack(String success, String message, String fallback) {
            try {
                // A non-numeric value is logged and dropped, and the listener hears nothing.
                int result = Integer.parseInt(success);
                ((Activity) CaptchaDialog.this.context).runOnUiThread(new CallbackRunnable(this, result, message));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void gtClose() {
            ((Activity) CaptchaDialog.this.context).runOnUiThread(new DismissRunnable(this));
            // The dismiss is only posted, but onClose runs at once on the bridge thread, so the
            // listener may run before the dialog closes.
            if (CaptchaDialog.this.listener != null) {
                CaptchaDialog.this.listener.onClose();
            }
        }

        @JavascriptInterface
        public void gtReady() {
            // A ready signal that arrives while blocked is ignored.
            if (CaptchaDialog.this.blocked == false) {
                CaptchaDialog.this.ready = true;
                Log.i("Timessss",CaptchaDialog.this.ready+"");
                ((Activity) CaptchaDialog.this.context).runOnUiThread(new LayoutRunnable(this));

                if (CaptchaDialog.this.listener != null) {
                    // Called on the bridge thread, without waiting for the posted layout change.
                    CaptchaDialog.this.listener.onReady("", true);
                }
            }
        }

        @JavascriptInterface
        public void gt3Error(String json) {
            // Expects JSON with user_error and error_code. Letters are removed from the code, e.g.
            // "e202" becomes "202". If a key is missing, showError and onReady each throw and are
            // skipped.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                showError(jsonObject.getString("user_error"), jsonObject.getString("error_code").replaceAll("[a-zA-Z]", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener is told only when the JSON parsed.
            if (CaptchaDialog.this.listener != null && jsonObject != null) {
                try {
                    CaptchaDialog.this.listener.onReady(jsonObject.getString("error_code").replaceAll("[a-zA-Z]", ""), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Events sent from the dialog to its owner. onReady carries an empty code on success and the
     * error code on failure.
     */
    public interface Callback2 {
        void onResult(boolean status, String message);

        void onTick();

        void onStart();

        void onReady(String code, Boolean status);

        void onClose();

        void onSuccessClose();

        void onError();
    }
}
