package com.solmero.android.upgrade.controller;

import android.text.TextUtils;

import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.upgrade.content.UpgradeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * 保存最近一次查询到的版本信息，供下载和安装时读取
 */
public class UpgradeHelper {
    private static final String KEY_UPGRADE_INFO = "upgradeInfo";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void saveUpgradeInfo(UpgradeInfo info) {
        try {
            UserStorageUtils.getDefaultPreferences().edit()
                    .putString(KEY_UPGRADE_INFO, MAPPER.writeValueAsString(info)).apply();
        } catch (IOException e) {
            Log.error("UpgradeHelper", e.toString());
        }
    }

    public static UpgradeInfo getUpgradeInfo() {
        String json = UserStorageUtils.getDefaultPreferences().getString(KEY_UPGRADE_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, UpgradeInfo.class);
        } catch (IOException e) {
            Log.error("UpgradeHelper", e.toString());
            return null;
        }
    }
}
