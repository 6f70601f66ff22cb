package com.solmero.android.upgrade.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 版本信息：最新版本、最低可用版本、安装包地址和md5、更新说明
 */
public class UpgradeInfo implements Entity {
    // 最新版本的versionCode
    @JsonProperty
    private int upperVersion;
    // 低于此versionCode必须升级
    @JsonProperty
    private int lowerVersion;
    // 最新版本的版本名
    @JsonProperty
    private String currentVersion;
    // 安装包地址
    @JsonProperty
    private String link;
    // 安装包的md5，为空时用浏览器打开地址
    @JsonProperty
    private String md5;
    // 强制升级时的说明
    @JsonProperty
    private String forcing;
    // 建议升级时的说明
    @JsonProperty
    private String recommendation;

    public int getUpperVersion() {
        return upperVersion;
    }

    public int getLowerVersion() {
        return lowerVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getLink() {
        return link;
    }

    public String getMd5() {
        return md5;
    }

    public String getForcing() {
        return forcing;
    }

    public String getRecommendation() {
        return recommendation;
    }
}
