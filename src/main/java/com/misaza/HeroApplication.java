package com.misaza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hero 程序的 Application：首页地址、打开页面的 Intent、主 Tab 的配置（由 JSON 给出），以及打开着的 OCR、活体界面。
 */
public abstract class HeroApplication extends Application {
    private static HeroApplication instance;

    private final MainTab mainTab = new MainTab();
    private final List<Activity> activities = new ArrayList<>();

    /**
     * 主 Tab 的配置：on({tabs:[{url,title,imageId,imageIdSeleted}]})，由主 Tab 界面读取。
     */
    public static class MainTab {
        private JSONArray tabs = new JSONArray();

        public void on(JSONObject config) {
            if (config.has("tabs")) {
                tabs = config.optJSONArray("tabs");
            }
        }

        public JSONArray getTabs() {
            return tabs;
        }
    }

    public static HeroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 初始化 Hero 程序用到的公共模块：应用 Context、接口的基础地址，以及页面登录状态所在的 Cookie。
     */
    public void init(Context context) {
        AppContext.init(context, false);
        UrlBuilder.setBaseUrl(getBorrowerUrl() + "/");
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public MainTab getMainTab() {
        return mainTab;
    }

    /**
     * 打开一个页面的 Intent；headBarVisible 为是否显示标题栏
     */
    public abstract Intent createPageIntent(Context context, String url, boolean headBarVisible);

    public abstract String getHomeUrl();

    /**
     * 加在页面 User-Agent 里的应用名
     */
    public abstract String getAppName();

    /**
     * 借款接口的地址（OCR 上传、证件校验），默认为首页地址
     */
    public String getBorrowerUrl() {
        return getHomeUrl();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
