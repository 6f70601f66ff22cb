/*
 * Holds a launch ad's action name and outcome as a Jackson-serializable object, which
 * SplashUtils.getEvent writes into an intent as JSON. AdStatus pairs each outcome with a number
 * from 0 to 3 through getResult. Jackson writes the enum by constant name, such as "SKIP", because
 * nothing maps it to that number.
 */
package com.solmero.android.splash;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 开机广告状态类
 */
public class SplashAdStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String AD_ACTION = "SplashAd";

    /**
     * 开机广告状态，0 未展示，1 展示，2 跳过，3 点击
     */
    public enum AdStatus {
        NOT_SHOW(0),
        SHOW(1),
        SKIP(2),
        CLICK(3);

        private int result;

        AdStatus(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }
    }

    @JsonProperty
    private String action;
    @JsonProperty
    private AdStatus status;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public AdStatus getStatus() {
        return status;
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }
}
