package com.solmero.android.account.modify.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

/**
 * 修改密码、手机号时下发的短信验证码；测试环境下result为验证码
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaptchaEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String result;

    public String getResult() {
        return result;
    }
}
