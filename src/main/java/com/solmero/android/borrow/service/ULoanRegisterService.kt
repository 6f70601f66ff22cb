/*
 * Implements registration, SMS-code and password-reset calls for a borrower app by overriding
 * DefaultRegisterService. Most methods build a string-keyed parameter map, send it to an
 * auth-server path through a Retrofit request interface, and unwrap the reply. Phone numbers and
 * passwords are passed through EncryptUtils.encrypt before going into the map, and an
 * encryptedParam entry tells the server which keys hold encrypted values. Each request is wrapped
 * by ServiceCreator.createFlowable under a label, then flatMapped so callers get only the response
 * content. Some keys and values come from string resources, so a null Context leaves them null.
 */
package com.solmero.android.borrow.service

import android.content.Context
import android.text.TextUtils
import com.solmero.android.account.R
import com.solmero.android.account.register.net.CaptchaRequest
import com.solmero.android.account.register.net.DefaultRegisterService
import com.solmero.android.account.register.net.ForgetPasswordRequest
import com.solmero.android.account.register.net.RegisterRequest
import com.solmero.android.account.register.net.entity.RegisterEntity
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity
import com.solmero.android.account.utils.AuthUrlBuilder
import com.solmero.android.common.UrlBuilder
import com.solmero.android.common.utils.ContextUtils
import com.solmero.android.encrypt.EncryptUtils
import com.solmero.android.network.EmptyEntity
import com.solmero.android.network.NetworkFactory
import com.solmero.android.network.retrofit.ServiceCreator
import io.reactivex.Flowable

class ULoanRegisterService : DefaultRegisterService() {

    /**
     * Request parameter names and relative endpoint paths shared by the overrides; the paths are
     * passed through AuthUrlBuilder.buildUrl, except the CAS check path, which goes through
     * UrlBuilder.buildUrl.
     */
    companion object {
        private val codeParam = "code"
        private val captchaParam = "captcha"
        private val emailOrPhoneParam = "emailOrPhone"
        private val challengeParam = "challenge"
        private val validateParam = "validate"
        private val seccodeParam = "seccode"
        private val encryptedParamKey = "encryptedParam"
        private val resetPasswordRequestUrl = "/auth-server/api/users/password/reset/request"
        private val confCodeParam = "confCode"
        private val resetPasswordVerifyUrl = "/auth-server/api/users/password/reset/verify"
        private val passwordParam = "password"
        private val serviceParam = "service"
        /**
         * Never a request target: its built URL is sent as the service value in verifyRegisterSms.
         */
        private val casSecurityCheckUrl = "/api/v2/j_spring_cas_security_check"
        private val resetPasswordSubmitUrl = "/auth-server/api/users/password/reset/submit"
        private val registerTypeParam = "registerType"
        private val regPasswordParam = "regPassword"
        private val regPasswordConfirmParam = "regPasswordConfirm"
        private val regPhoneResponseCodeParam = "regPhoneResponseCode"
        private val regPhoneParam = "regPhone"
        private val clientSourceTypeParam = "clientSourceType"
        private val clientSourceParam = "clientSource"
        private val createUserUrl = "/auth-server/api/users/create"
    }

    /**
     * Built once per instance from the shared Retrofit and reused by both SMS-code methods; being
     * nullable, a null here passes a null call into createFlowable.
     */
    private var captchaRequest: CaptchaRequest? = NetworkFactory.getRetrofit().create(CaptchaRequest::class.java)

    /**
     * Always emits true without a network call, whatever force is.
     */
    override fun checkPhoneRegistered(context: Context?, force: Boolean): Flowable<Boolean> {
        return Flowable.just(true)
    }

    override fun requestRegisterCaptcha(context: Context?, phone: String?, challenge: String?,
                                                   seccode: String?, validate: String?, captcha: String?): Flowable<SmsCaptchaEntity> {
        // These locals shadow the companion constants of the same names, so this method uses the
        // resource-defined parameter names rather than the constants.
        val phoneParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_phone)
        val verifyCodeChannelParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_verifyCodeChannel)
        val encryptedParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_encryptedParam)
        val captchaParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_captcha)
        val challengeParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_geechallenge)
        val validateParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_geevalidate)
        val seccodeParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_geeseccode)

        val url = AuthUrlBuilder.buildUrl(context?.getString(R.string.drregister_api_fetchverifycode4register))
        val encryptedPhone = EncryptUtils.encrypt(phone)
        val params = HashMap<String?, String?>()
        params[phoneParam] = encryptedPhone
        params[verifyCodeChannelParam] = "SMS"
        // Name of the parameter whose value is encrypted
        params[encryptedParam] = phoneParam
        // The challenge, validate and seccode trio is added only when challenge is non-empty;
        // validate and seccode go in as given, even if null. The captcha check below is
        // independent, so both kinds can be sent together.
        if (!TextUtils.isEmpty(challenge)) {
            params[challengeParam] = challenge
            params[validateParam] = validate
            params[seccodeParam] = seccode
        }
        if (!TextUtils.isEmpty(captcha)) {
            params[captchaParam] = captcha
        }
        val codeParam = context?.getString(R.string.drregister_api_fetchverifycode4register_param_code)
        val codeParamValue = context?.getString(R.string.drregister_api_captcha_init_param_code)
        val templateParam = context?.getString(com.solmero.android.borrow.R.string.drregister_api_register_verify_sms_param_template)
        val templateParamValue = context?.getString(com.solmero.android.borrow.R.string.drregister_api_register_verify_sms_param_template_value)
        // The code value reuses the captcha-init resource, and the template value selects the
        // register SMS template.
        params[codeParam] = codeParamValue
        params[templateParam] = templateParamValue
        // geetype is fixed to "SDK" on every register SMS request.
        params["geetype"] = "SDK"
        // The label names the call for ServiceCreator; flatMap turns each content wrapper into a
        // single emission of its content.
        return ServiceCreator.createFlowable("requestSmsCodeWithCaptcha", captchaRequest?.registerSmsCaptcha(url, params)).flatMap { contentWrapper ->
            Flowable.just(contentWrapper.content)
        }
    }

    /**
     * Sends to the password-reset request path using the companion constant names, with
     * emailOrPhone as the encrypted key and the reset template value, unlike the register variant.
     */
    override fun requestLoginSmsCaptcha(context: Context?, phone: String?, challenge: String?,
                                                        seccode: String?, validate: String?, captcha: String?): Flowable<SmsCaptchaEntity> {
        val url = AuthUrlBuilder.buildUrl(resetPasswordRequestUrl)
        val encryptedPhone = EncryptUtils.encrypt(phone)
        val params = HashMap<String?, String?>()
        params[emailOrPhoneParam] = encryptedPhone
        params[encryptedParamKey] = emailOrPhoneParam
        if (!TextUtils.isEmpty(challenge)) {
            params[challengeParam] = challenge
            params[validateParam] = validate
            params[seccodeParam] = seccode
        }
        if (!TextUtils.isEmpty(captcha)) {
            params[captchaParam] = captcha
        }
        // The code value comes from the same captcha-init resource as in requestRegisterCaptcha;
        // only the template value differs.
        params[codeParam] = context?.getString(R.string.drregister_api_captcha_init_param_code)
        params[context?.getString(com.solmero.android.borrow.R.string.drregister_api_register_verify_sms_param_template)] = context?.getString(com.solmero.android.borrow.R.string.drregister_api_reset_verify_sms_param_template_value)
        return ServiceCreator.createFlowable("fetchVerifyCode4ResetPasswordWithPhone", captchaRequest?.registerSmsCaptcha(url, params)).flatMap { contentWrapper ->
            Flowable.just(contentWrapper.content)
        }
    }

    /**
     * Posts the confirmation code to the reset verify path; emailOrPhone is sent unencrypted and
     * no encryptedParam entry is added. A new RegisterRequest proxy is created on each call.
     */
    override fun sendResetSms(context: Context?, emailOrPhone: String?, confCode: String?): Flowable<EmptyEntity> {
        val request = NetworkFactory.getRetrofit().create(RegisterRequest::class.java)
        val url = AuthUrlBuilder.buildUrl(resetPasswordVerifyUrl)
        val params = HashMap<String?, String?>()
        params[emailOrPhoneParam] = emailOrPhone
        params[confCodeParam] = confCode
        val paramTemplate = context?.getString(com.solmero.android.borrow.R.string.drregister_api_register_verify_sms_param_template)
        val paramTemplateValue = context?.getString(com.solmero.android.borrow.R.string.drregister_api_reset_verify_sms_param_template_value)
        params[paramTemplate] = paramTemplateValue
        return ServiceCreator.createFlowable("verifySmsCaptcha", request.verifySmsCaptcha(url, params)).flatMap { contentWrapper ->
            Flowable.just(contentWrapper.content)
        }
    }

    /**
     * Submits the new password to the reset submit path through
     * ForgetPasswordRequest.resetPassword; context is not read. Only the password is encrypted, so
     * encryptedParam names just "password".
     */
    override fun verifyRegisterSms(context: Context?, emailOrPhone: String?, password: String?, confCode: String?): Flowable<EmptyEntity> {
        val request = NetworkFactory.getRetrofit().create(ForgetPasswordRequest::class.java)
        val encryptedPassword = EncryptUtils.encrypt(password)
        val serviceUrl = UrlBuilder.buildUrl(casSecurityCheckUrl)
        val params = HashMap<String?, String?>()
        params[emailOrPhoneParam] = emailOrPhone
        params[confCodeParam] = confCode
        params[passwordParam] = encryptedPassword
        params[encryptedParamKey] = passwordParam
        // service carries the full CAS security-check URL built from casSecurityCheckUrl.
        params[serviceParam] = serviceUrl
        return ServiceCreator.createFlowable("resetPassword", request.resetPassword(AuthUrlBuilder.buildUrl(resetPasswordSubmitUrl), params)).flatMap { contentWrapper ->
            Flowable.just(contentWrapper.content)
        }
    }

    /**
     * The request map is built from phone, password and verifyCode, and token is passed to
     * register as its own argument.
     */
    override fun registerAccount(context: Context?, phone: String?, password: String?, verifyCode: String?, geeChallenge: String?, geeSeccode: String?, geeValidate: String?, captcha: String?, referralName: String?, token: String?): Flowable<RegisterEntity> {
        // Names of the parameters whose values are encrypted
        val encryptedParam = "$regPhoneParam;$regPasswordParam;$regPasswordConfirmParam"
        val encryptedPhone = EncryptUtils.encrypt(phone)
        val encryptedPassword = EncryptUtils.encrypt(password)
        val params = HashMap<String?, String?>()
        // Register type is fixed to BORROWER, and acceptAgreement is always sent as "on".
        params[registerTypeParam] = "BORROWER"
        params[regPhoneParam] = encryptedPhone
        params[regPasswordParam] = encryptedPassword
        // The confirm field gets the same encrypted value as the password, so the two always
        // match.
        params[regPasswordConfirmParam] = encryptedPassword
        params["acceptAgreement"] = "on"
        params[regPhoneResponseCodeParam] = verifyCode
        // With the companion names, the value is "regPhone;regPassword;regPasswordConfirm",
        // listing all three encrypted keys, separated by semicolons.
        params[encryptedParamKey] = encryptedParam
        params[clientSourceTypeParam] = context?.getString(com.solmero.android.borrow.R.string.drregister_api_register_param_client_source_type_value)
        // clientSource comes from ContextUtils rather than from the passed Context, so it is set
        // even when context is null.
        params[clientSourceParam] = ContextUtils.getClientSource()
        val paramTemplate = context?.getString(com.solmero.android.borrow.R.string.drregister_api_register_verify_sms_param_template)
        val paramTemplateValue = context?.getString(com.solmero.android.borrow.R.string.drregister_api_register_verify_sms_param_template_value)
        params[paramTemplate] = paramTemplateValue
        // The code value comes from a borrow-module resource, while the SMS methods take it from
        // the account module's resource of the same name.
        params[codeParam] = context?.getString(com.solmero.android.borrow.R.string.drregister_api_captcha_init_param_code)
        val url = AuthUrlBuilder.buildUrl(createUserUrl)
        // A fresh RegisterRequest proxy is created for this call, and the token is passed as a
        // separate argument to register, not through the map.
        return ServiceCreator.createFlowable("register", NetworkFactory.getRetrofit().create(RegisterRequest::class.java).register(url, params, token)).flatMap { contentWrapper ->
            Flowable.just(contentWrapper.content)
        }
    }
}
