package com.solmero.android.account.register;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;

import io.reactivex.Flowable;

/**
 * 获取短信验证码帮助类
 */

class SmsCaptchaHelper {

    /**
     * Holds the context passed to every service call.
     */
    private Context context;

    public SmsCaptchaHelper(Context context) {
        this.context = context;
    }

    /**
     * Plain variants pass null for voice. The WithExtra variants pass voice through. The ByType
     * variants pass null for phone, geetestResult and captcha, and send only the type and voice.
     */
    public Flowable<SmsCaptchaEntity> sendCaptcha(String captchaType, String phone, String geetestResult, String captcha) {
        return Account.Register.getService().requestRegisterCaptcha(this.context, captchaType, phone, geetestResult, captcha, null);
    }

    public Flowable<SmsCaptchaEntity> sendCaptchaWithExtra(String captchaType, String phone, String geetestResult,
                                                           String captcha, String voice) {
        return Account.Register.getService().requestRegisterCaptcha(this.context, captchaType, phone, geetestResult, captcha, voice);
    }

    /**
     * Sends with only captchaType and voice; phone, geetestResult and captcha go as null.
     */
    public Flowable<SmsCaptchaEntity> sendCaptchaByType(String captchaType, String voice) {
        return Account.Register.getService().requestRegisterCaptcha(this.context, captchaType, null, null, null, voice);
    }

    /**
     * Resend counterpart of sendCaptchaByType, with the same nulls.
     */
    public Flowable<SmsCaptchaEntity> resendCaptchaByType(String captchaType, String voice) {
        return Account.Register.getService().requestLoginSmsCaptcha(this.context, captchaType, null, null, null, voice);
    }

    public Flowable<SmsCaptchaEntity> resendCaptcha(String captchaType, String phone, String geetestResult, String captcha) {
        return Account.Register.getService().requestLoginSmsCaptcha(this.context, captchaType, phone, geetestResult, captcha, null);
    }

    public Flowable<SmsCaptchaEntity> resendCaptchaWithExtra(String captchaType, String phone, String geetestResult,
                                                                         String captcha, String voice) {
        return Account.Register.getService().requestLoginSmsCaptcha(this.context, captchaType, phone, geetestResult, captcha, voice);
    }

    /**
     * Verifies with voice set to null; use verifyCaptchaWithExtra to pass it.
     */
    public Flowable<SmsCaptchaEntity> verifyCaptcha(String captchaType, String phone, String geetestResult,
                                                     String captcha) {
        return Account.Register.getService().requestResetSmsCaptcha(this.context, captchaType, phone, geetestResult, captcha, null);
    }

    public Flowable<SmsCaptchaEntity> verifyCaptchaWithExtra(String captchaType, String phone, String geetestResult,
                                                             String captcha, String voice) {
        return Account.Register.getService().requestResetSmsCaptcha(this.context, captchaType, phone, geetestResult, captcha, voice);
    }

    public Flowable<SmsCaptchaEntity> verifyCaptchaByType(String captchaType, String voice) {
        return Account.Register.getService().requestResetSmsCaptcha(this.context, captchaType, null, null, null, voice);
    }
}
