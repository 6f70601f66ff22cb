package com.solmero.android.push;

import android.content.Context;

import com.solmero.android.push.utils.StatisticsHelper;

/**
 * push的配置：友盟、小米的key，渠道，资源包名，推送应用名和消息处理器
 */
public class DRPushConfig {
    private final Context context;
    // 渠道号，作为友盟的message channel
    private final String messageChannel;

    private String umengAppKey;
    private String umengAppSecret;
    private String miAppId;
    private String miAppKey;
    // 通知图标等资源所在的包名
    private String resourcePackageName;
    // 推送统计里的应用名
    private String pushApp;
    private boolean huaweiPush;
    private IPushMessageHandler messageHandler;
    private StatisticsHelper statisticsHelper;

    public DRPushConfig(Context context, String channel) {
        this.context = context;
        this.messageChannel = channel;
    }

    public Context getContext() {
        return context;
    }

    public String getMessageChannel() {
        return messageChannel;
    }

    public void setUmengConfig(String appKey, String appSecret) {
        this.umengAppKey = appKey;
        this.umengAppSecret = appSecret;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    public String getUmengAppSecret() {
        return umengAppSecret;
    }

    public void setMiPushConfig(String appId, String appKey) {
        this.miAppId = appId;
        this.miAppKey = appKey;
    }

    public String getMiAppId() {
        return miAppId;
    }

    public String getMiAppKey() {
        return miAppKey;
    }

    public void setPackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    public String getResourcePackageName() {
        return resourcePackageName;
    }

    public void setAppName(String appName) {
        this.pushApp = appName;
    }

    public String getPushApp() {
        return pushApp;
    }

    public void setHuaweiPush(boolean huaweiPush) {
        this.huaweiPush = huaweiPush;
    }

    public void setMessageHandler(IPushMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public IPushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setStatisticsHelper(StatisticsHelper statisticsHelper) {
        this.statisticsHelper = statisticsHelper;
    }

    public StatisticsHelper getStatisticsHelper() {
        return statisticsHelper;
    }
}
