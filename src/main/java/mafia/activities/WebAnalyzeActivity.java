/*
 * Loads a web page in a WebView that injects JavaScript, and reports the analysis result through
 * AnalyzeResultSender. onCreate reads the page and script URLs from the intent. onResume
 * configures the WebView and starts loadAndInject with this activity as the callback.
 * onAnalyzeFailed records a reason, which finishWithResult later sends with a failure result;
 * pressing back sends a cancel result instead.
 */
package mafia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solmero.spsdk.JavaScriptInjectWebView;
import com.growingio.android.sdk.agent.VdsAgent;

import mafia.R;

import unnamed.AnalyzeResultSender;
import unnamed.WebAnalyzeCallback;

public class WebAnalyzeActivity extends AppCompatActivity implements WebAnalyzeCallback {
    private JavaScriptInjectWebView webView;
    private String webUrl;
    private String javascriptUrl;

    private boolean analyzeFailed = false;
    private String failReason;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    };


    @Override
    public void finishWithResult() {
        Intent intent = new Intent("mafia.WebAnalyze");
        intent.putExtra("result", analyzeFailed ? "analyzeFail" : "analyzeSuccess");
        // The reason is null when no failure was reported.
        intent.putExtra("reason", failReason);

        AnalyzeResultSender.send(intent);

        finish();
    }

    @Override
    public void onAnalyzeFailed(String reason) {
        analyzeFailed = true;
        failReason = reason;
    }

    @Override
    public void onBackPressed() {
        AnalyzeResultSender.send("analyzeCancel", null);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_analyze);

        Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
        javascriptUrl = intent.getStringExtra("javascriptUrl");
        analyzeFailed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This setup runs on every resume, so returning to the activity loads the page and injects
        // the script again.
        webView = (JavaScriptInjectWebView) findViewById(R.id.jsWebView);
        webView.getSettings().setDomStorageEnabled(true);
        // Views that are WebViews get the chrome client through the analytics agent's setter.
        if (!(webView instanceof WebView)) {
            webView.setWebChromeClient(chromeClient);
        } else {
            VdsAgent.setWebChromeClient(webView, chromeClient);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadAndInject(webUrl, javascriptUrl, this);
    }
}
