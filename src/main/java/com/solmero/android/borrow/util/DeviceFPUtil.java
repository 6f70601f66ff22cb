package com.solmero.android.borrow.util;

import android.content.Context;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.devicefingerprint.utils.SystemInfoHelper;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 设备指纹：启动时初始化，在登录、实名认证、登出等节点把设备信息和指纹上传给服务器
 */
public class DeviceFPUtil {
    private static SystemInfoHelper systemInfoHelper;

    public static void initDeviceInfo(Context context) {
        systemInfoHelper = new SystemInfoHelper(context);
        systemInfoHelper.setAppName(ContextUtils.getAppName());
    }

    /**
     * 上传设备指纹，actionType 为触发的节点（LOGIN、IDENTITY_VERIFY、LOGOUT）；未登录时不上传
     */
    public static void uploadDeviceFingerprint(String actionType) {
        if (systemInfoHelper == null || UserStatus.getUser() == null) {
            return;
        }
        String borrowerId = UserStatus.getUser().getAid();
        Flowable.zip(systemInfoHelper.retrieve(), systemInfoHelper.getDeviceInfo(), (info, deviceInfo) -> {
            JSONObject body = new JSONObject(info);
            body.put("token", deviceInfo.getTOKEN());
            body.put("shumengId", ShumengUtils.getShumengId());
            return RequestBody.create(MediaType.parse("application/json"), body.toString());
        }).flatMap(body -> BorrowApplication.Companion.getNbaRetrofit().create(BaseInfoRequest.class)
                .saveDeviceFingerprint(borrowerId, actionType, body))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> Log.debug("DeviceFPUtil", actionType + " uploaded"),
                        error -> Log.warn("DeviceFPUtil", error));
    }
}
