/*
 * Builds and sends the registration, captcha, verification-code and password-reset requests
 * through three Retrofit proxies that the constructor creates. Each method reads field keys and
 * endpoint paths from string resources via the Context and turns the path into a URL with
 * AuthUrlBuilder.buildUrl. It then fills a HashMap of form fields, encrypting phone and password
 * values with EncryptUtils where it does so, and wraps the Retrofit call with
 * ServiceCreator.createFlowable. A map or flatMap step then unwraps ContentWrapper.getContent, so
 * callers receive the bare entity. Every parameter, including static account state, is read when
 * the method runs, not when the returned Flowable is subscribed.
 */
package com.solmero.android.account.register.net;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.login.ThirdPartyLoginHolder;
import com.solmero.android.account.register.net.entity.RegisterEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.encrypt.EncryptUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Publisher;

public class DefaultRegisterService implements Account.Register.RequestHelper {
    private RegisterRequest registerRequest;
    private CaptchaRequest captchaRequest;
    private ForgetPasswordRequest forgetPasswordRequest;

    /**
     * The proxies are created eagerly, so NetworkFactory.getRetrofit() must already be configured
     * before this service is built. The fields are then reused by every call that goes through
     * them.
     */
    public DefaultRegisterService() {
        registerRequest = NetworkFactory.getRetrofit().create(RegisterRequest.class);
        captchaRequest = NetworkFactory.getRetrofit().create(CaptchaRequest.class);
        forgetPasswordRequest = NetworkFactory.getRetrofit().create(ForgetPasswordRequest.class);
    }

    @Override
    public Flowable<Boolean> checkPhoneRegistered(Context context, boolean mobile) {
        if (mobile) {
            return Flowable.just(true);
        }
        return Flowable.just(true);
    }

    /**
     * 进行极验证验证码的初始化.
     */
    @Override
    public Flowable<? extends GeeTestEntity> getRegisterGeeTest(Context context) {
        // The geetype query is fixed to SDK, and the code value comes from a resource. The same
        // resource value is sent again as a code field by the register, captcha and login-code
        // requests below.
        String initGeeTestUrl = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_captcha_init));
        String code = context.getString(R.string.drregister_api_captcha_init_param_code);
        return ServiceCreator.createFlowable("captchaInit", captchaRequest.captchaInit(initGeeTestUrl, "SDK", code))
                .map(new io.reactivex.functions.Function<ContentWrapper<GeeTestEntity>, GeeTestEntity>() {
                    @Override
                    public GeeTestEntity apply(ContentWrapper<GeeTestEntity> geeTestEntityContentWrapper) throws Exception {
                        // RxJava 2 rejects a null returned from map, so a wrapper without content
                        // reaches the subscriber as an onError with a NullPointerException, not as
                        // an empty stream.
                        return geeTestEntityContentWrapper.getContent();
                    }
                });
    }

    /**
     * Posts the fetch-code form on the SMS channel. The phone is encrypted, and the gee and
     * image-captcha fields are each added only when their inputs are non-empty.
     */
    @Override
    public Flowable<SmsCaptchaEntity> requestRegisterCaptcha(Context context, final String phoneNo, final String challenge, final String seccode
            , final String validate, final String captchaCode) {
        String phoneParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_phone);
        String verifyChannelParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_verifyCodeChannel);
        String encryptedParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_encryptedParam);
        String captcha = context.getString(R.string.drregister_api_fetchverifycode4register_param_captcha);
        String challengeParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_geechallenge);
        String validateParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_geevalidate);
        String seccodeParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_geeseccode);

        String fetchVerifyCodeUrl = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_fetchverifycode4register));

        // Only the phone number is encrypted. The encrypted-param field gets the phone field's key
        // name as its value, not the ciphertext, so the form names the field that holds encrypted
        // data.
        String encryptedPhone = EncryptUtils.encrypt(phoneNo);
        Map<String, String> params = new HashMap<>();
        params.put(phoneParam, encryptedPhone);
        params.put(verifyChannelParam, "SMS");
        params.put(encryptedParam, phoneParam);
        // The three gee fields travel together and depend only on challenge being non-empty;
        // validate and seccode are not checked themselves. The image captcha is tested separately,
        // so one request can carry both kinds.
        if (!TextUtils.isEmpty(challenge)) {
            params.put(challengeParam, challenge);
            params.put(validateParam, validate);
            params.put(seccodeParam, seccode);
        }
        if (!TextUtils.isEmpty(captchaCode)) {
            params.put(captcha, captchaCode);
        }

        // The key comes from this endpoint's resource, but the value is the captcha-init code used
        // by getRegisterGeeTest. geetype is likewise fixed to SDK, matching that init query.
        String code = context.getString(R.string.drregister_api_fetchverifycode4register_param_code);
        params.put(code, context.getString(R.string.drregister_api_captcha_init_param_code));
        params.put("geetype", "SDK");

        return ServiceCreator.createFlowable("requestSmsCodeWithCaptcha", captchaRequest.registerSmsCaptcha(fetchVerifyCodeUrl, params))
                .flatMap(new io.reactivex.functions.Function<ContentWrapper<SmsCaptchaEntity>, Publisher<SmsCaptchaEntity>>() {
                    @Override
                    public Publisher<SmsCaptchaEntity> apply(ContentWrapper<SmsCaptchaEntity> smsCaptchaEntityContentWrapper) throws Exception {
                        // Flowable.just rejects null, so a response without content turns into an
                        // error inside flatMap instead of an emitted item.
                        return Flowable.just(smsCaptchaEntityContentWrapper.getContent());
                    }
                });
    }

    @Override
    public Flowable<SmsCaptchaEntity> requestResetSmsCaptcha(Context context, final String phoneNo, final String challenge, final String seccode
            , final String validate, final String captchaCode) {
        // Uses the same fetch-code endpoint and the same field keys as requestRegisterCaptcha. The
        // only difference in the form is the channel value VOICE instead of SMS, and the call goes
        // through registerVoiceCaptcha.
        String fetchVerifyCodeUrl = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_fetchverifycode4register));
        String phoneParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_phone);
        String challengeParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_geechallenge);
        String validateParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_geevalidate);
        String seccodeParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_geeseccode);
        String verifyChannelParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_verifyCodeChannel);
        String encryptedParam = context.getString(R.string.drregister_api_fetchverifycode4register_param_encryptedParam);
        String captcha = context.getString(R.string.drregister_api_fetchverifycode4register_param_captcha);

        String encryptedPhone = EncryptUtils.encrypt(phoneNo);
        Map<String, String> params = new HashMap<>();
        params.put(phoneParam, encryptedPhone);
        if (!TextUtils.isEmpty(challenge)) {
            params.put(challengeParam, challenge);
            params.put(validateParam, validate);
            params.put(seccodeParam, seccode);
        }

        if (!TextUtils.isEmpty(captchaCode)) {
            params.put(captcha, captchaCode);
        }
        params.put(verifyChannelParam, "VOICE");
        params.put(encryptedParam, phoneParam);
        String code = context.getString(R.string.drregister_api_fetchverifycode4register_param_code);
        params.put(code, context.getString(R.string.drregister_api_captcha_init_param_code));
        params.put("geetype", "SDK");

        return ServiceCreator.createFlowable("requestVoiceCodeWithGeetest", captchaRequest.registerVoiceCaptcha(fetchVerifyCodeUrl, params))
                .flatMap(new io.reactivex.functions.Function<ContentWrapper<SmsCaptchaEntity>, Publisher<SmsCaptchaEntity>>() {
                    @Override
                    public Publisher<SmsCaptchaEntity> apply(ContentWrapper<SmsCaptchaEntity> smsCaptchaEntityContentWrapper) throws Exception {
                        return Flowable.just(smsCaptchaEntityContentWrapper.getContent());
                    }
                });
    }

    /**
     * 注册账户.
     */
    @Override
    public Flowable<RegisterEntity> registerAccount(Context context
            , String phoneNo, String password, String smsCode, final String geeChallenge, final String geeSeccode
            , final String geeValidate, String captcha, String referralName, String securityToken) {

        // Builds the registration form: phone and password are encrypted and the SMS code is sent
        // as given. Exactly one captcha kind is added, along with referral, optional third-party
        // and code fields, before posting.
        String phoneParam = context.getString(R.string.drregister_api_register_param_phone);
        String passwordParam = context.getString(R.string.drregister_api_register_param_password);
        String passwordConfirmParam = context.getString(R.string.drregister_api_register_param_password_confirm);
        String referralNameParam = context.getString(R.string.drregister_api_register_param_referral_name);
        String smsCodeParam = context.getString(R.string.drregister_api_register_param_phone_response_code);
        String encryptedParamKey = context.getString(R.string.drregister_api_register_param_encrypted_param);
        // Semicolon-joined list of the keys whose values are encrypted below, in the order phone,
        // password, confirmation. For example, keys a, b and c give a;b;c.
        String encryptedParamValue = phoneParam + ";" + passwordParam + ";" + passwordConfirmParam;
        String geeChallengeParam = context.getString(R.string.drregister_api_register_param_geechallenge);
        String geeValidateParam = context.getString(R.string.drregister_api_register_param_geevalidate);
        String geeSeccodeParam = context.getString(R.string.drregister_api_register_param_geeseccode);
        String captchaParam = context.getString(R.string.drregister_api_register_param_captcha);
        String sourceType = context.getString(R.string.drregister_api_register_param_client_source_type);
        String sourceTypeValue = context.getString(R.string.drregister_api_register_param_client_source_type_value);
        String encryptedPhone = EncryptUtils.encrypt(phoneNo);
        // The password is encrypted once, and that same ciphertext fills both the password and
        // confirmation fields, so no separate confirmation input exists.
        String encryptedPassword = EncryptUtils.encrypt(password);
        Map<String, String> params = new HashMap<>();
        params.put(phoneParam, encryptedPhone);
        params.put(passwordParam, encryptedPassword);
        params.put(passwordConfirmParam, encryptedPassword);
        params.put("acceptAgreement", "on");
        params.put(smsCodeParam, smsCode);
        params.put(encryptedParamKey, encryptedParamValue);
        // Either the three gee fields or the image-captcha field is sent, never both. A non-empty
        // challenge selects the gee fields even if captcha is also set; otherwise captcha is put
        // as given, so it is required on that path.
        if (!TextUtils.isEmpty(geeChallenge)) {
            params.put(geeChallengeParam, geeChallenge);
            params.put(geeValidateParam, geeValidate);
            params.put(geeSeccodeParam, geeSeccode);
        } else {
            params.put(captchaParam, captcha);
        }

        // 填写邀请码则使用对应的来源类型
        if (!TextUtils.isEmpty(referralName)) {
            // Both branches always set the source type and the referral field. With an empty or
            // null referralName, they fall back to the resource source type and ContextUtils'
            // default referral name.
            params.put(sourceType, "Zhibo");
            params.put(referralNameParam, referralName);
        } else {
            params.put(sourceType, sourceTypeValue);
            params.put(referralNameParam, ContextUtils.getDefaultReferralName());
        }

        // 如果为第三方登录账号则更新参数
        if (ThirdPartyLoginHolder.hasThirdPartyInfo()) {
            // ThirdPartyLoginHolder is shared static state. Its info is read and cleared while
            // this method builds the form, before any request is sent, so it is consumed even if
            // the Flowable is never subscribed or the registration fails, and a later call omits
            // the third-party fields.
            ThirdPartyInfo thirdPartyInfo = ThirdPartyLoginHolder.getThirdPartyInfo();
            String typeKey = context.getString(R.string.drregister_api_param_thirdParty_type);
            String openUidKey = context.getString(R.string.drregister_api_param_thirdParty_open_uid);
            params.put(typeKey, thirdPartyInfo.getSource());
            params.put(openUidKey, thirdPartyInfo.getOpenId());

            // 使用后清空第三方登录信息
            ThirdPartyLoginHolder.clear();
        }

        // Here the key is the literal code rather than a resource value. The value is still the
        // shared captcha-init code.
        params.put("code", context.getString(R.string.drregister_api_captcha_init_param_code));

        String registerUrl = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_register));
        // securityToken is handed to register separately from the form fields.
        return ServiceCreator.createFlowable("register",registerRequest.register(registerUrl, params, securityToken))
                .flatMap(new io.reactivex.functions.Function<ContentWrapper<RegisterEntity>, Publisher<RegisterEntity>>() {
                    @Override
                    public Publisher<RegisterEntity> apply(ContentWrapper<RegisterEntity> registerEntityContentWrapper) throws Exception {
                        return Flowable.just(registerEntityContentWrapper.getContent());
                    }
                });
    }

    /**
     * 请求登录验证码(邮箱/手机).
     * @param context 上下文.
     * @param emailOrPhone 邮件或手机号.
     * @param challenge 三方验证码需要的信息.
     * @param seccode 三方验证码需要的信息.
     * @param validate 三方验证码需要的信息.
     */
    @Override
    public Flowable<SmsCaptchaEntity> requestLoginSmsCaptcha(final Context context, final String emailOrPhone, final String challenge, final String seccode, final String validate, final String host) {
        // Unlike the register requests, this form always includes the three gee fields, has no
        // image-captcha field, and adds optional template and tenant fields from static account
        // state.
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_fetchverifycode));
        String codeKey = context.getString(R.string.drregister_api_fetchverifycode_param_code);
        String emailOrPhoneKey = context.getString(R.string.drregister_api_fetchverifycode_param_emailOrPhone);
        String encryptedParamKey = context.getString(R.string.drregister_api_fetchverifycode_param_encryptedParam);
        String challengeKey = context.getString(R.string.drregister_api_fetchverifycode_param_challenge);
        String validateKey = context.getString(R.string.drregister_api_fetchverifycode_param_validate);
        String seccodeKey = context.getString(R.string.drregister_api_fetchverifycode_param_seccode);
        String templateKey = context.getString(R.string.drregister_api_fetchverifycode_param_template);
        String tenantKey = context.getString(R.string.drregister_api_fetchverifycode_param_tenant);

        // Only emailOrPhone is encrypted, and the encrypted-param field carries that field's key
        // name, as in the register code requests.
        String encryptedPhone = EncryptUtils.encrypt(emailOrPhone);
        // 封装请求参数.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(codeKey, context.getString(R.string.drregister_api_captcha_init_param_code));
        queryParams.put(emailOrPhoneKey, encryptedPhone);
        queryParams.put(encryptedParamKey, emailOrPhoneKey);
        // These are put unconditionally, so callers must pass non-null challenge, validate and
        // seccode. Retrofit throws IllegalArgumentException when a @FieldMap value is null, which
        // makes the request fail when it is built.
        queryParams.put(challengeKey, challenge);
        queryParams.put(validateKey, validate);
        queryParams.put(seccodeKey, seccode);

        // 封装配置项(模板与租户ID).
        if (!TextUtils.isEmpty(Account.Register.getChannel())) {
            queryParams.put(templateKey, Account.Register.getChannel());
        }

        // The tenant field takes Account.getUserId() as read at call time; an empty or null id
        // leaves the field out, and likewise for the channel template above.
        if (!TextUtils.isEmpty(Account.getUserId())) {
            queryParams.put(tenantKey, Account.getUserId());
        }

        return ServiceCreator.createFlowable("forgetPasswordSmsCaptcha", captchaRequest.forgetPasswordSmsCaptcha(url, queryParams))
                .flatMap(new io.reactivex.functions.Function<ContentWrapper<SmsCaptchaEntity>, Publisher<SmsCaptchaEntity>>() {
                    @Override
                    public Publisher<SmsCaptchaEntity> apply(ContentWrapper<SmsCaptchaEntity> smsCaptchaEntityContentWrapper) throws Exception {
                        return Flowable.just(smsCaptchaEntityContentWrapper.getContent());
                    }
                });
    }

    @Override
    public Flowable<EmptyEntity> sendResetSms(final Context context, final String emailOrPhone, final String confCode) {
        final ForgetPasswordRequest forgetPasswordRequest = NetworkFactory.getRetrofit().create(ForgetPasswordRequest.class);
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_reset_password_verify_sms_captcha));

        String emailOrPhoneKey = context.getString(R.string.drregister_api_reset_password_verify_sms_param_emailOrPhone);
        String confCodeKey = context.getString(R.string.drregister_api_reset_password_verify_sms_param_confCode);
        String tenantKey = context.getString(R.string.drregister_api_reset_password_verify_sms_param_tenant);
        String templateKey = context.getString(R.string.drregister_api_reset_password_verify_sms_param_template);

        Map<String, String> queryParams = new HashMap<>();
        // emailOrPhone and confCode are sent as plain values, not encrypted. Template and tenant
        // follow the same optional rules as requestLoginSmsCaptcha.
        queryParams.put(emailOrPhoneKey, emailOrPhone);
        queryParams.put(confCodeKey, confCode);

        // 封装配置项.
        if (!TextUtils.isEmpty(Account.Register.getChannel())) {
            queryParams.put(templateKey, Account.Register.getChannel());
        }
        if (!TextUtils.isEmpty(Account.getUserId())) {
            queryParams.put(tenantKey, Account.getUserId());
        }

        return ServiceCreator.createFlowable("verifySmsCaptcha", forgetPasswordRequest.verifySmsCaptcha(url, queryParams))
                .flatMap(new io.reactivex.functions.Function<ContentWrapper<EmptyEntity>, Publisher<EmptyEntity>>() {
                    @Override
                    public Publisher<EmptyEntity> apply(ContentWrapper<EmptyEntity> emptyEntityContentWrapper) throws Exception {
                        return Flowable.just(emptyEntityContentWrapper.getContent());
                    }
                });
    }

    @Override
    public Flowable<EmptyEntity> sendRegisterSms(final Context context, final String phone, final String confCode) {
        final RegisterRequest registerRequest = NetworkFactory.getRetrofit().create(RegisterRequest.class);
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_register_verify_sms_captcha));

        String phoneKey = context.getString(R.string.drregister_api_register_verify_sms_param_phone);
        String confCodeKey = context.getString(R.string.drregister_api_register_verify_sms_param_captcha);
        String tenantConfKey = context.getString(R.string.drregister_api_register_verify_sms_param_template);
        String tenantConfValue = context.getString(R.string.drregister_api_register_verify_sms_param_template_value);

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(phoneKey, phone);
        queryParams.put(confCodeKey, confCode);
        // The template field is always sent, with a fixed resource value instead of the channel,
        // and no tenant field is added. phone and confCode go unencrypted.
        queryParams.put(tenantConfKey, tenantConfValue);

        return ServiceCreator.createFlowable("verifySmsCaptcha", registerRequest.verifySmsCaptcha(url, queryParams))
                .flatMap(new io.reactivex.functions.Function<ContentWrapper<EmptyEntity>, Publisher<EmptyEntity>>() {
                    @Override
                    public Publisher<EmptyEntity> apply(ContentWrapper<EmptyEntity> emptyEntityContentWrapper) throws Exception {
                        return Flowable.just(emptyEntityContentWrapper.getContent());
                    }
                });
    }

    @Override
    public Flowable<EmptyEntity> verifyRegisterSms(final Context context, final String emailOrPhone, final String password, final String confCode) {
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drregister_api_reset_password));
        // 封装请求参数.
        String emailOrPhoneKey = context.getString(R.string.drregister_api_reset_password_param_emailOrPhone);
        String confCodeKey = context.getString(R.string.drregister_api_reset_password_param_confCode);
        String passwordKey = context.getString(R.string.drregister_api_reset_password_param_password);
        String passwordConfirmationKey = context.getString(R.string.drregister_api_reset_password_param_passwordConfirmation);
        String encryptedParamKey = context.getString(R.string.drregister_api_reset_password_param_encryptedParam);
        String encryptedParamValue = passwordKey + ";" + passwordConfirmationKey;
        String tenantKey = context.getString(R.string.drregister_api_reset_password_param_tenant);

        // Posts to the reset-password endpoint. Only the password is encrypted, and that one
        // ciphertext fills both password fields, while the encrypted-param value joins their two
        // keys with a semicolon. emailOrPhone and confCode are sent as given, and tenant is added
        // only for a non-empty user id.
        String encryptedPassword = EncryptUtils.encrypt(password);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(emailOrPhoneKey, emailOrPhone);
        queryParams.put(confCodeKey, confCode);
        queryParams.put(passwordKey, encryptedPassword);
        queryParams.put(passwordConfirmationKey, encryptedPassword);
        queryParams.put(encryptedParamKey, encryptedParamValue);

        // 封装租户ID.
        if (!TextUtils.isEmpty(Account.getUserId())) {
            queryParams.put(tenantKey, Account.getUserId());
        }

        // The call uses the forgetPasswordRequest field from the constructor. A response without
        // content surfaces as an error in flatMap, as in the other methods.
        return ServiceCreator.createFlowable("resetPassword", forgetPasswordRequest.resetPassword(url, queryParams))
                .flatMap(new io.reactivex.functions.Function<ContentWrapper<EmptyEntity>, Publisher<EmptyEntity>>() {
                    @Override
                    public Publisher<EmptyEntity> apply(ContentWrapper<EmptyEntity> emptyEntityContentWrapper) throws Exception {
                        return Flowable.just(emptyEntityContentWrapper.getContent());
                    }
                });
    }
}
