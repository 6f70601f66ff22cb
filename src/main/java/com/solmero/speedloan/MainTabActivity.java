/*
 * The home tab activity. During setup it covers the window with a full-screen loading view and
 * listens for the local broadcasts "finishLoading" and "showLoading". When loading finishes, it
 * removes the cover, checks for an upgrade and records the session. Messages sent to on() are
 * checked first for a gotoAndroidAppStore command, which opens the app's store listing or, if that
 * fails, a page with the given URL. A "changeTab" extra switches the tab both at creation and on a
 * new intent. onDestroy unregisters both receivers and releases the upgrade checker.
 */
package com.solmero.speedloan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.misaza.HeroActivity;

import mafia.DRSpeedLoanrUpgrade;
import mafia.MafiaInfiniteScrollView;
import mafia.R;
import mafia.activities.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SessionTracker;

public class MainTabActivity extends BaseActivity {

    private MafiaInfiniteScrollView loadingView;
    private DRSpeedLoanrUpgrade upgrade;
    private BroadcastReceiver finishLoadingReceiver;
    private BroadcastReceiver showLoadingReceiver;

    @Override
    public Intent getPageIntent() {
        return DrActivity.createIntent(this);
    }

    @Override
    protected void setUpLoading() {
        loadingView = new MafiaInfiniteScrollView(this);
        try {
            // This is the same cover payload that the "showLoading" receiver sends again later.
            loadingView.on(new JSONObject("{frame:{w:'1x',h:'1x'},data:[{url:'cover'}]}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // The view is added to the decor view, so it covers the whole window, content included.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(loadingView, params);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The receivers are kept in fields so that onDestroy can unregister exactly these
        // instances.
        broadcastManager.registerReceiver(finishLoadingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishLoading();
            }
        }, new IntentFilter("finishLoading"));
        broadcastManager.registerReceiver(showLoadingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // "showLoading" only sends the cover data to the existing loadingView again.
                    loadingView.on(new JSONObject(
                            "{frame:{w:'1x',h:'1x'},data:[{url:'cover'}]}"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new IntentFilter("showLoading"));
    }

    @Override
    protected void onLoadingFinished() {
        // Checking for a parent means that a second finish does not try to remove a view that has
        // already been removed.
        if (loadingView != null && loadingView.getParent() != null) {
            try {
                ((ViewGroup) getWindow().getDecorView()).removeView(loadingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (upgrade != null) {
            upgrade.checkUpgrade(false);
        }
        SessionTracker.track(this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        // The default of -1 means the extra is absent, so tab index -1 can never be requested.
        if (intent.getIntExtra("changeTab", -1) != -1) {
            changeTab(
                    intent.getIntExtra("changeTab", -1));
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window and views created there use
        // it.
        setTheme(com.solmero.speedloan1.R.style.AppHomeTheme);
        super.onCreate(savedInstanceState);

        SessionTracker.init(this);
        upgrade = new DRSpeedLoanrUpgrade(this);

        if (getIntent().getIntExtra("changeTab", -1) != -1) {
            changeTab(
                    getIntent().getIntExtra("changeTab", -1));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The null checks cover the case where setUpLoading never ran, so no receivers were
        // registered.
        if (finishLoadingReceiver != null) {
            broadcastManager.unregisterReceiver(finishLoadingReceiver);
        }
        if (showLoadingReceiver != null) {
            broadcastManager.unregisterReceiver(showLoadingReceiver);
        }
        if (upgrade != null) {
            upgrade.release();
        }
    }

    @Override
    public Intent getOnePageIntent() {
        return DrActivity.createOneIntent(this);
    }

    @Override
    public void on(Object parameter) throws JSONException {
        handleCommand(parameter);
        super.on(parameter);
    }

    public void handleCommand(Object parameter) {
        if (parameter instanceof JSONObject) {
            try {
                JSONObject data = (JSONObject) parameter;
                if (data.has("command")) {
                    // Here "command" must be a JSON object. A string command, as DrActivity
                    // handles it, yields null and is ignored.
                    JSONObject command = data.optJSONObject("command");
                    if (command != null) {
                        if (command.has("gotoAndroidAppStore")) {
                            try {
                                Uri uri = Uri
                                        .parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                // no app store available: open the given url in a page instead
                                if (!TextUtils.isEmpty(command.optString("gotoAndroidAppStore"))) {
                                    String url = command.getString("gotoAndroidAppStore");
                                    // getPageIntent always returns a DrActivity intent, so the
                                    // "headBarVisible" extra does not choose DrOneActivity the way
                                    // createIntentWithUrl does.
                                    Intent intent = MainTabActivity.this.getPageIntent();
                                    intent.putExtra("url", url);
                                    intent.putExtra("headBarVisible", true);
                                    startActivity(intent);
                                    HeroActivity.applyTransition(MainTabActivity.this, R.anim.activity_slide_in,
                                            R.anim.activity_still);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
