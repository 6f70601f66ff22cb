package com.solmero.android.analytics;

import android.app.Application;

/**
 * 埋点配置：应用、渠道、GrowingIO的项目ID和URL scheme、友盟的appKey
 */
public class DRAnalyticsConfig {
    private final Application application;
    private final String channel;
    private String projectId;
    private String urlScheme;
    private String umengAppKey;

    public DRAnalyticsConfig(Application application, String channel) {
        this.application = application;
        this.channel = channel;
    }

    public Application getApplication() {
        return application;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * GrowingIO的项目ID和URL scheme，两者都有时才启用GrowingIO
     */
    public DRAnalyticsConfig setGrowingIOConfig(String projectId, String urlScheme) {
        this.projectId = projectId;
        this.urlScheme = urlScheme;
        return this;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getUrlScheme() {
        return urlScheme;
    }

    /**
     * 有友盟appKey时才启用友盟统计
     */
    public DRAnalyticsConfig setUmengAppKey(String umengAppKey) {
        this.umengAppKey = umengAppKey;
        return this;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }
}
