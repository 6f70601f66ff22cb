package com.solmero.android.account.login.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

/**
 * 登录二次验证的短信验证码；测试环境下result为下发的验证码
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginSmsEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String result;

    public String getResult() {
        return result;
    }
}
