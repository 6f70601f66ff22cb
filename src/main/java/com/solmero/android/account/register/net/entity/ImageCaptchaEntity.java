package com.solmero.android.account.register.net.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

/**
 * 测试环境下当前图片验证码的答案，用于自动填写
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageCaptchaEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String result;

    public String getResult() {
        return result;
    }
}
