/*
 * Builds the requests for phone-number login and returns each one as a Flowable. The calls are:
 * send an SMS or a voice captcha, carrying challenge, validate and seccode values; log in with the
 * received code; and log out. Each method gets its URL from AuthUrlBuilder and its form field
 * names and fixed values from string resources, then sends the request through one shared
 * LoginRequest proxy. Each one then uses flatMap to replace the ContentWrapper with its content.
 */
package com.solmero.android.fastlogin.net;

import android.content.Context;

import com.solmero.android.fastlogin.R;
import com.solmero.android.fastlogin.entity.JwtLoginEntity;
import com.solmero.android.fastlogin.entity.LoginSmsEntity;
import com.solmero.android.fastlogin.utils.AuthUrlBuilder;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;
import com.solmero.android.security.Security;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Publisher;

public class DefaultLoginService {

    /**
     * Used for string resource lookups and for reading the push registration id.
     */
    private Context context;

    private LoginRequest loginRequest;

    public DefaultLoginService(Context context) {
        this.context = context;
        // Retrofit builds the LoginRequest implementation once here, and every method below reuses
        // this proxy.
        this.loginRequest = NetworkFactory.getRetrofit().create(LoginRequest.class);
    }

    /**
     * 获取短信验证码
     */
    public Flowable<LoginSmsEntity> sendSmsCaptcha(String phone, String challenge, String seccode, String validate) {
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drfastlogin_config_api_smsLogin_sms_captcha));
        // A HashMap keeps one value per key, so if two resource names give the same string, the
        // later put wins.
        Map<String, String> fields = new HashMap<>();
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_cellphone), phone);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_template), context.getString(R.string.drfastlogin_config_api_smsLogin_param_template_value));
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_challenge), challenge);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_validate), validate);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_seccode), seccode);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_code), context.getString(R.string.drfastlogin_config_api_smsLogin_param_code_value));
        // Only the SMS variant sends the tenant field; sendVoiceCaptcha builds the same map
        // without it.
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_tenant), context.getString(R.string.drfastlogin_config_api_smsLogin_param_tenant_value));

        // The label names this call for ServiceCreator. After flatMap, subscribers receive
        // LoginSmsEntity, not ContentWrapper.
        return ServiceCreator.createFlowable("fetchSmsCaptcha", loginRequest.ssoSmsCaptcha(url, fields))
                .flatMap(wrapper -> extractSmsContent(wrapper));
    }

    /**
     * Flowable.just rejects null, so a wrapper with no content makes the stream fail with a
     * NullPointerException instead of emitting null.
     */
    private static Publisher<LoginSmsEntity> extractSmsContent(ContentWrapper<LoginSmsEntity> wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * 获取语音验证码
     */
    public Flowable<LoginSmsEntity> sendVoiceCaptcha(String phone, String challenge, String seccode, String validate) {
        // Uses the same ssoSmsCaptcha endpoint method as the SMS path. Only the resource URL and
        // the missing tenant field differ.
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drfastlogin_config_api_smsLogin_voice_captcha));
        Map<String, String> fields = new HashMap<>();
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_cellphone), phone);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_template), context.getString(R.string.drfastlogin_config_api_smsLogin_param_template_value));
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_challenge), challenge);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_validate), validate);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_seccode), seccode);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_code), context.getString(R.string.drfastlogin_config_api_smsLogin_param_code_value));

        return ServiceCreator.createFlowable("fetchVoiceCaptcha", loginRequest.ssoSmsCaptcha(url, fields))
                .flatMap(wrapper -> extractVoiceContent(wrapper));
    }

    private static Publisher<LoginSmsEntity> extractVoiceContent(ContentWrapper<LoginSmsEntity> wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * 登录(获取jwt)
     */
    public Flowable<JwtLoginEntity> loginWithSms(String phone, String smsCode) {
        // Unlike the captcha calls, this request carries no captcha fields. It identifies the user
        // by phone and the received smsCode.
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drfastlogin_config_api_smsLogin));
        Map<String, String> fields = new HashMap<>();
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_cellphone), phone);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_smsCode), smsCode);
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_investChannel), context.getString(R.string.drfastlogin_config_api_smsLogin_param_investChannel_value));
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_tenant), context.getString(R.string.drfastlogin_config_api_smsLogin_param_tenant_value));
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_platform), context.getString(R.string.drfastlogin_config_api_smsLogin_param_platform_value));

        // A null push type becomes an empty string, so the form field is always sent. getPushType
        // is called twice, once to test the value and once to read it.
        String msgChannel = DRPush.getInstance().getPushType() == null ? "" : DRPush.getInstance().getPushType();
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_msgChannel), msgChannel);

        // The registration id follows the same null-to-empty rule. Its key DEVICE_TOKEN is a
        // literal string, not a resource.
        String deviceToken = DRPush.getInstance().getRegistrationId(context) == null ? "" : DRPush.getInstance().getRegistrationId(context);
        fields.put("DEVICE_TOKEN", deviceToken);

        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_template), context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_template_value));
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appKey), context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appKey_value));
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appSecret), context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appSecret_value));
        fields.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_tokenExpireMillis), context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_tokenExpireMillis_value));

        // String.valueOf(true) sends the text "true".
        fields.put("needFingerPrintToken", String.valueOf(true));

        // Security.getSecurityToken() goes into the security-token header declared on jwtLogin,
        // not into the form fields.
        return ServiceCreator.createFlowable("jwtLogin", loginRequest.jwtLogin(url, fields, Security.getSecurityToken()))
                .flatMap(wrapper -> extractLoginContent(wrapper));
    }

    private static Publisher<JwtLoginEntity> extractLoginContent(ContentWrapper<JwtLoginEntity> wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

    /**
     * 退出登录
     */
    public Flowable<EmptyEntity> logout() {
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drfastlogin_config_api_logout));
        // Logout sends no form fields or headers of its own, only the URL, and its content is an
        // EmptyEntity.
        return ServiceCreator.createFlowable("logout", loginRequest.logout(url))
                .flatMap(wrapper -> extractLogoutContent(wrapper));
    }

    private static Publisher<EmptyEntity> extractLogoutContent(ContentWrapper<EmptyEntity> wrapper) throws Exception {
        return Flowable.just(wrapper.getContent());
    }

}
