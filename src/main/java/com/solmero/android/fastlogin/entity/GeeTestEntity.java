/*
 * Holds captcha challenge parameters that Jackson fills from a server response or that the
 * four-argument constructor sets directly. There are no setters, so the fields do not change after
 * construction.
 */
package com.solmero.android.fastlogin.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 极验验证实体
 */
public class GeeTestEntity implements Entity {
    private static final long serialVersionUID = 1L;
    /*
    * 滑动验证码的参数
    * */
    @JsonProperty("challenge")
    private String challenge;
    /*
    * 滑动验证码的参数
    * */
    @JsonProperty("gt")
    private String gt;

    /*
    * 滑动验证码的参数
    * */
    @JsonProperty("success")
    private int success;
    /*
    * 滑动验证码的参数
    * */
    @JsonProperty
    private boolean newCaptcha;

    /**
     * The no-argument constructor lets Jackson create the object before it fills the annotated
     * fields.
     */
    public GeeTestEntity() {
    }

    public GeeTestEntity(String challenge, String gt, int success, boolean newCaptcha) {
        this.challenge = challenge;
        this.gt = gt;
        this.success = success;
        this.newCaptcha = newCaptcha;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getGt() {
        return gt;
    }

    /**
     * Only an exact value of 1 counts as success, so 0, -1 or any other integer returns false.
     */
    public boolean isSuccess() {
        return success == 1;
    }

    public boolean isNewCaptcha() {
        return newCaptcha;
    }

    @Override
    public String toString() {
        // The newCaptcha flag is left out of this text, so two entities that differ only in that
        // flag print the same.
        return "{ challenge: " + challenge +
                ", gt: " + gt +
                ", success: " + success + "}";
    }

}
