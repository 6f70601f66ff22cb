package com.solmero.android.security;

import com.solmero.android.common.utils.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 安全信息：设备指纹token与用户行为数据，登录时以"security-token"请求头发送。
 */
public class Security {
    private static String deviceToken;
    private static BehaviorProvider behaviorProvider;

    /**
     * The behaviour data of the current screen, read each time a security token is built.
     */
    public interface BehaviorProvider {
        String getBehaviorData();
    }

    public static void setDeviceToken(String token) {
        deviceToken = token;
    }

    public static void setBehaviorProvider(BehaviorProvider provider) {
        behaviorProvider = provider;
    }

    /**
     * URL-safe Base64 of {"deviceToken":..., "behavior":...}; a part not known yet is left out.
     */
    public static String getSecurityToken() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("deviceToken", deviceToken);
            json.putOpt("behavior", behaviorProvider == null ? null : behaviorProvider.getBehaviorData());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Base64Utils.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
