/*
 * Request body for creating a chat session, serialized by Gson under the names given in
 * @SerializedName. Both constructors fix the platform to Android. The short form sends only the
 * group id and the platform.
 */
package com.solmero.android.foxtalk.webservice.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 创建会话的请求封装
 */

public class CreateSessionRequest implements Serializable {

    /**
     * Static, so Gson leaves it out of the JSON; it reaches the body only because the constructors
     * copy it into mPlatform.
     */
    static final String PLATFORM = "Android";

    @SerializedName(value = "groupId")
    @Expose
    private long mGroupId;

    @SerializedName(value = "pageEnter")
    @Expose
    private String mPageEnter;

    @SerializedName(value = "application")
    @Expose
    private String mAppName;

    @SerializedName(value = "phoneSystem")
    @Expose
    private String mPlatform;

    @SerializedName(value = "phoneModel")
    @Expose
    private String mModel;

    @SerializedName(value = "ip")
    @Expose
    private String mIp;

    @SerializedName(value = "moduleId")
    @Expose
    private String mModuleId;

    @SerializedName(value = "deviceId")
    @Expose
    private String mDeviceId;

    /**
     * The other string fields stay null, and a default Gson omits null fields, so the body holds
     * just groupId and phoneSystem.
     */
    public CreateSessionRequest(long groupId) {
        mGroupId = groupId;
        mPlatform = PLATFORM;
    }

    public CreateSessionRequest(long groupId, String pageEnter, String appName, String model, String ip, String moduleId, String deviceId) {
        mGroupId = groupId;
        mPageEnter = pageEnter;
        mAppName = appName;
        mPlatform = PLATFORM;
        mModel = model;
        mIp = ip;
        mModuleId = moduleId;
        mDeviceId = deviceId;
    }
}
