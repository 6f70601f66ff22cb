/*
 * Reply to the SMS and voice captcha requests, exposing a single result string.
 */
package com.solmero.android.fastlogin.entity;

import android.text.TextUtils;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 短信（验证码）登陆实体, 重新下发验证码 和获取语音验证码
 */

public class LoginSmsEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String result;

    @JsonProperty("code")
    private String code;

    public String getResult() {
        // Falls back to code when result is null or empty, so a reply that carries only code still
        // gives a value.
        return !TextUtils.isEmpty(result) ? result : code;
    }


}
