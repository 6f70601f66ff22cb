package mafia.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AppInfo;

public class DRWebAnalysisActivity extends AppCompatActivity {
    public String TAG = DRWebAnalysisActivity.class.getSimpleName();
    private String url;
    private String jsUrl;
    private WebView webView;
    private ViewGroup rootLayout, wrapperLayout;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        jsUrl = getIntent().getStringExtra("jsUrl");
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page sees the WebView's default agent with " Android/<system version>
        // hero-android/<app version name>" appended.
        String userAgent = webView.getSettings().getUserAgentString() + " Android/" + AppInfo.getSystemVersion() + " hero-android/" + AppInfo.getVersionName(this);
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, so each page reached by navigation inside the
                // WebView also gets the script appended to its body.
                injectScript();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("hero://")) {
                    try {
                        String jsonStr = URLDecoder.decode(url, "UTF-8").replace("hero://", "");
                        Object json = (new JSONTokener(jsonStr)).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jsonObj = (JSONObject) json;
                            if (jsonObj.optBoolean("start")) {
                                showAnalysisStart();
                            } else if (jsonObj.optBoolean("end")) {
                                showAnalysisEnd();
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("http:") && !url.startsWith("https:")) {
                    //允许解析http协议的url
                    view.loadUrl(url);
                    // Plain http addresses are loaded into this same view by hand. Returning false
                    // for all other addresses lets the WebView handle them itself.
                    return true;
                }
                return false;
            }
        });
        VdsAgent.setWebChromeClient(webView, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
        rootLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        wrapperLayout = new LinearLayout(this);
        ((LinearLayout) wrapperLayout).setOrientation(LinearLayout.HORIZONTAL);
        statusView = new TextView(this);
        statusView.setBackgroundColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER);
        // Added after the WebView and sized to match the parent, so it is drawn on top of the page
        // with a white background and centred text.
        rootLayout.addView(statusView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void injectScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("var element = document.createElement('script');");
        // JSONObject.quote turns the address into an escaped, double-quoted JavaScript string, for
        // example element.src="a/b.js";. String.valueOf makes a null jsUrl the text "null".
        sb.append("element.src=").append(JSONObject.quote(String.valueOf(jsUrl))).append(";");
        sb.append("document.body.appendChild(element)");
        // evaluateJavascript exists only from KitKat on. Older versions, or an
        // IllegalStateException from that call, fall back to running the same code as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                webView.evaluateJavascript(sb.toString(), null);
            } catch (IllegalStateException e) {
                webView.loadUrl("javascript:" + sb.toString());
            }
        } else {
            webView.loadUrl("javascript:" + sb.toString());
        }
    }

    private void showAnalysisStart() {
        statusView.setText("ANALYSIS START!!");
    }

    private void showAnalysisEnd() {
        statusView.setText("ANALYSIS END!!");
    }
}
