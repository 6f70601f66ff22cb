/*
 * Carries the server's reply to an SMS request: whether a captcha must be solved first, a reply
 * text and a client token. The reply text can arrive under either result or response, and
 * getResponse merges the two.
 */
package com.solmero.android.account.register.net.entity;

import android.text.TextUtils;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SmsCaptchaEntity implements Entity {
    @JsonProperty
    private String response;
    @JsonProperty
    private boolean needCaptcha;
    @JsonProperty
    private String result;
    @JsonProperty
    private String clientToken;

    public SmsCaptchaEntity() {
    }

    public SmsCaptchaEntity(boolean needCaptcha, String result, String clientToken) {
        this.needCaptcha = needCaptcha;
        this.result = result;
        this.clientToken = clientToken;
    }

    public boolean isNeedCaptcha() {
        return needCaptcha;
    }

    public String getResponse() {
        // A non-empty result wins. For example, result "" and response "ok" gives "ok", and null
        // in both gives null.
        return !TextUtils.isEmpty(result) ? result : response;
    }

    public String getClientToken() {
        return clientToken;
    }
}
