package com.solmero.android.account.register;

/**
 * 注册、找回密码使用的图形验证方式：极验验证或图片验证码
 */
class CaptchaMode {
    private boolean geetest;

    public void setGeetest() {
        geetest = true;
    }

    public void setImageCaptcha() {
        geetest = false;
    }

    public boolean isGeetest() {
        return geetest;
    }

    public boolean isImageCaptcha() {
        return !geetest;
    }
}
