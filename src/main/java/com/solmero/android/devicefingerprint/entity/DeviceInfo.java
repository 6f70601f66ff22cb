package com.solmero.android.devicefingerprint.entity;

/**
 * 设备指纹的结果：由设备信息算出的设备标识
 */
public class DeviceInfo {
    private final String TOKEN;

    public DeviceInfo(String token) {
        this.TOKEN = token;
    }

    public String getTOKEN() {
        return TOKEN;
    }
}
