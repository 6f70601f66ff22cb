package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 运营商授权的状态：异步任务状态、授权状态及授权所用的手机号、服务密码、网站和令牌
 */
public class PhoneServiceAuthStatusEntity implements Entity {
    @JsonProperty
    private String asyncStatus;
    @JsonProperty
    private String authStatus;
    @JsonProperty
    private String message;
    @JsonProperty
    private String cellphone;
    @JsonProperty
    private String password;
    @JsonProperty
    private String website;
    @JsonProperty
    private String token;

    public String getAsyncStatus() {
        return asyncStatus;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getPassword() {
        return password;
    }

    public String getWebsite() {
        return website;
    }

    public String getToken() {
        return token;
    }
}
