package com.solmero.android.account.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

/**
 * 登录的结果：单点登录的票据；第三方登录时还有第三方账号的token、有效期、昵称和openId
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String serviceTicket;
    @JsonProperty
    private String accessToken;
    @JsonProperty
    private long expiresIn;
    @JsonProperty
    private String nickName;
    @JsonProperty
    private String openId;

    public String getServiceTicket() {
        return serviceTicket;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }
}
