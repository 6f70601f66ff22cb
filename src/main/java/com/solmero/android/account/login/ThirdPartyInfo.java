package com.solmero.android.account.login;

import java.io.Serializable;

/**
 * 第三方登录（微信、QQ、微博）取得的授权信息，随Intent传给绑定页面
 */
public class ThirdPartyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String source;
    public String code;
    public String accessToken;
    public String openId;
    public String expiresIn;
    public String nickName;
    public String requestSource;

    public ThirdPartyInfo source(String source) {
        this.source = source;
        return this;
    }

    public ThirdPartyInfo code(String code) {
        this.code = code;
        return this;
    }

    public ThirdPartyInfo accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public ThirdPartyInfo openId(String openId) {
        this.openId = openId;
        return this;
    }

    public ThirdPartyInfo expiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    public ThirdPartyInfo requestSource(String requestSource) {
        this.requestSource = requestSource;
        return this;
    }

    public ThirdPartyInfo setAccessToken(String accessToken) {
        return accessToken(accessToken);
    }

    public ThirdPartyInfo setExpiresIn(String expiresIn) {
        return expiresIn(expiresIn);
    }

    public ThirdPartyInfo setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public ThirdPartyInfo setOpenId(String openId) {
        return openId(openId);
    }

    public String getSource() {
        return source;
    }

    public String getOpenId() {
        return openId;
    }
}
