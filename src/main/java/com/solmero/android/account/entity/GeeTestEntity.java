package com.solmero.android.account.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

/**
 * 极验验证初始化的结果：gt、challenge，success为1时服务端初始化成功
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeeTestEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String challenge;
    @JsonProperty
    private String gt;
    @JsonProperty
    private int success;
    @JsonProperty
    private boolean newCaptcha;

    public String getChallenge() {
        return challenge;
    }

    public String getGt() {
        return gt;
    }

    public boolean isSuccess() {
        return success == 1;
    }

    public boolean isNewCaptcha() {
        return newCaptcha;
    }
}
