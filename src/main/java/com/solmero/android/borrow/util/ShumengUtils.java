package com.solmero.android.borrow.util;

import android.content.Context;

import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.devicefingerprint.utils.SystemInfoHelper;

import io.reactivex.schedulers.Schedulers;

/**
 * 数盟设备ID：由设备信息算出的可信设备ID，异步获取后与用户aid一起保存，随设备指纹上传
 */
public class ShumengUtils {
    private static final String KEY_SHUMENG_ID = "SHUMENG_ID";
    private static final String KEY_SHUMENG_AID = "SHUMENG_AID";

    public static void initShumeng(Context context) {
        fetchShumengIdAsync(context, null);
    }

    /**
     * @param aid 当前用户的aid，未登录时为空
     */
    public static void fetchShumengIdAsync(Context context, String aid) {
        new SystemInfoHelper(context).getDeviceInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(deviceInfo -> UserStorageUtils.getDefaultPreferences().edit()
                                .putString(KEY_SHUMENG_ID, deviceInfo.getTOKEN())
                                .putString(KEY_SHUMENG_AID, aid)
                                .apply(),
                        error -> Log.warn("ShumengUtils", error));
    }

    static String getShumengId() {
        return UserStorageUtils.getDefaultPreferences().getString(KEY_SHUMENG_ID, null);
    }
}
