/*
 * Wraps three register-service requests for SMS captchas, and each returns a Flowable of
 * SmsCaptchaEntity. The send methods call requestRegisterCaptcha, the resend methods call
 * requestLoginSmsCaptcha and the verify methods call requestResetSmsCaptcha. Every method passes
 * the stored context first. The variants differ only in which of challenge, seccode, validate and
 * imageCaptcha they send as null.
 */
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
     * Context given to every service call, set once by the constructor.
     */
    private Context context;

    public SmsCaptchaHelper(Context context) {
        this.context = context;
    }

    /**
     * Plain variants pass null for imageCaptcha. The WithExtra variants pass imageCaptcha through.
     * The ByType variants pass null for challenge, seccode and validate, and send only the account
     * and imageCaptcha.
     */
    public Flowable<SmsCaptchaEntity> sendCaptcha(String account, String challenge, String seccode, String validate) {
        // Returns the service Flowable unchanged, so error handling and threading are up to the
        // subscriber.
        return Account.Register.getService().requestRegisterCaptcha(this.context, account, challenge, seccode, validate, null);
    }

    public Flowable<SmsCaptchaEntity> sendCaptchaWithExtra(String account, String challenge, String seccode,
                                                           String validate, String imageCaptcha) {
        return Account.Register.getService().requestRegisterCaptcha(this.context, account, challenge, seccode, validate, imageCaptcha);
    }

    /**
     * Sends with only account and imageCaptcha; challenge, seccode and validate go as null.
     */
    public Flowable<SmsCaptchaEntity> sendCaptchaByType(String account, String imageCaptcha) {
        return Account.Register.getService().requestRegisterCaptcha(this.context, account, null, null, null, imageCaptcha);
    }

    /**
     * Unlike sendCaptchaByType, this goes to requestLoginSmsCaptcha, with the same null challenge,
     * seccode and validate.
     */
    public Flowable<SmsCaptchaEntity> resendCaptchaByType(String account, String imageCaptcha) {
        return Account.Register.getService().requestLoginSmsCaptcha(this.context, account, null, null, null, imageCaptcha);
    }

    /**
     * Makes a login SMS captcha request with the verification triple and a null imageCaptcha.
     */
    public Flowable<SmsCaptchaEntity> resendCaptcha(String account, String challenge, String seccode, String validate) {
        return Account.Register.getService().requestLoginSmsCaptcha(this.context, account, challenge, seccode, validate, null);
    }

    /**
     * Same as resendCaptcha, but forwards imageCaptcha.
     */
    public Flowable<SmsCaptchaEntity> resendCaptchaWithExtra(String account, String challenge, String seccode,
                                                                         String validate, String imageCaptcha) {
        return Account.Register.getService().requestLoginSmsCaptcha(this.context, account, challenge, seccode, validate, imageCaptcha);
    }

    /**
     * Verifies with imageCaptcha set to null; use verifyCaptchaWithExtra to pass it.
     */
    public Flowable<SmsCaptchaEntity> verifyCaptcha(String account, String challenge, String seccode,
                                                     String validate) {
        return Account.Register.getService().requestResetSmsCaptcha(this.context, account, challenge, seccode, validate, null);
    }

    /**
     * Makes a reset SMS captcha request that forwards all four values.
     */
    public Flowable<SmsCaptchaEntity> verifyCaptchaWithExtra(String account, String challenge, String seccode,
                                                             String validate, String imageCaptcha) {
        return Account.Register.getService().requestResetSmsCaptcha(this.context, account, challenge, seccode, validate, imageCaptcha);
    }

    /**
     * Makes a reset SMS captcha request with only the account and imageCaptcha; the other three go
     * as null.
     */
    public Flowable<SmsCaptchaEntity> verifyCaptchaByType(String account, String imageCaptcha) {
        return Account.Register.getService().requestResetSmsCaptcha(this.context, account, null, null, null, imageCaptcha);
    }
}
