/*
 * Application subclass that supplies HeroApplication with the home URL, the app name and the
 * factory for page intents. On startup it initialises the base class and both trackers, then sends
 * a three-tab configuration to the main tab. Each tab's URL is the borrower base URL plus a fixed
 * path, and its title comes from a string resource.
 */
package com.solmero.speedloan;

import android.content.Context;
import android.content.Intent;

import com.misaza.HeroApplication;

import mafia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PageTracker;
import unnamed.SessionTracker;

public class SpeedLoanApplication extends HeroApplication {

    @Override
    public Intent createPageIntent(Context context, String url, boolean headBarVisible) {
        // headBarVisible decides whether the page opens in DrOneActivity or in DrActivity.
        return DrActivity.createIntentWithUrl(context, url, headBarVisible);
    }

    @Override
    public String getHomeUrl() {
        return "https://www.lending.example";
    }

    @Override
    public String getAppName() {
        return "SLSpeedLoan";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The base class is initialised before the trackers and before getMainTab is used.
        init(this);
        PageTracker.init(this);
        SessionTracker.init(this);
        try {
            // The lenient org.json parser accepts the unquoted keys and single-quoted values. If
            // parsing fails, the error is logged and no tabs are set.
            JSONArray tabs = new JSONArray(buildTabsJson());
            JSONObject mainTab = new JSONObject();
            mainTab.put("tabs", tabs);
            // The main tab receives the array wrapped as {tabs:[...]}.
            getMainTab().on(mainTab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String buildTabsJson() {
        String baseUrl = getBorrowerUrl();
        String tabs = "[" +
                "{" +
                "url:'" + baseUrl + "/borrower-static/wallet/speed/v1.1.1/index.html'," +
                "title:'" + getString(R.string.tab_home) + "'," +
                "imageId:2130837898," +
                "imageIdSeleted:2130837897" +
                "}," +
                "{" +
                "url:'" + baseUrl + "/borrower-static/wallet/speed/v1.1.1/loaning.html'," +
                "title:'" + getString(R.string.tab_account) + "'," +
                "imageId:2130837593," +
                "imageIdSeleted:2130837592" +
                "}," +
                "{" +
                "url:'" + baseUrl + "/borrower-static/wallet/speed/v1.1.1/me.html'," +
                "title:'" + getString(R.string.tab_me) + "'," +
                "imageId:2130837976," +
                "imageIdSeleted:2130837975" +
                "}" +
                "]";
        return tabs;
    }

    public String getBorrowerUrl() {
        return "https://borrower.lending.example";
    }
}
