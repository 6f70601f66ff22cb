// A stand-in for the Geetest GT3 SDK: the settings of one captcha page. gt and challenge come from the
// app's API1 answer; the servers, type and height that Geetest's config service would add are not to be
// had here, so they stay empty and the dialog uses its defaults.
package com.geetest.gt3unbindsdk.Bind;

public class CaptchaConfig {
    private final String gt;
    private final String challenge;

    public CaptchaConfig(String gt, String challenge) {
        this.gt = gt;
        this.challenge = challenge;
    }

    public String getGt() {
        return gt;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getApiServer() {
        return "";
    }

    public String getStaticServers() {
        return "";
    }

    public String getApiType() {
        return "";
    }

    public String getExtraParam() {
        return "";
    }

    public int getHeightPercent() {
        return 0;
    }
}
