/*
 * Retrofit endpoints for login, token login, third-party login and bind, the SSO security check
 * and logout, plus a Helper that builds their form bodies. Each endpoint takes its full address
 * through @Url. Responses arrive as a Flowable of Result wrapping a ContentWrapper, so HTTP errors
 * come back as values rather than stream errors. Helper reads parameter names and paths from
 * string resources and drops empty values through putIfNotEmpty. login, thirdPartyLogin and
 * thirdPartyBind each add the SSO check address as the service parameter.
 */
package com.solmero.android.account.login.internal;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.LoginEntity;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.encrypt.EncryptUtils;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LoginRequest {
    @GET
    Flowable<Result<ContentWrapper<GeeTestEntity>>> geetestRequest(
            @Url String service,
            @Query("geetype") String geeType,
            @Query("code") String code);

    @GET
    Flowable<Result<ContentWrapper<LoginSmsEntity>>> smsCodeRequest(
            @Url String service,
            @Query("template") String template,
            @Query("identity") String identityCode,
            @Query("code") String code);

    // 登录
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> login(
            @Url String url,
            @FieldMap Map<String, String> params,
            @Header("security-token") String securityToken);

    //token 登录
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> tokenLogin(
            @Url String url,
            @FieldMap Map<String, String> params
    );

    // 第三方账号首次登陆
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyLogin(
            @Url String url,
            @FieldMap Map<String, String> params
    );

    // 第三方账号绑定
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyBind(
            @Url String url,
            @FieldMap Map<String, String> params
    );

    /**
     * Sends fromLogin and ticket as query parameters; Helper.checkSsoSecurity always passes true
     * for fromLogin.
     */
    @GET
    Flowable<Result<ContentWrapper<LoginEntity>>> ssoSecurityCheck(
            @Url String url,
            @Query("fromLogin") boolean fromLogin,
            @Query("ticket") String ticket
    );

    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> logout(
            @Url String url
    );


    /**
     * Static builders that create a fresh LoginRequest proxy from NetworkFactory's Retrofit
     * instance on every call.
     */
    class Helper {

        /**
         * The address comes from UrlBuilder, not AuthUrlBuilder. ServiceCreator.createFlowable
         * gets the label "ssoSecurityCheck", and each ContentWrapper it emits becomes a new
         * EmptyEntity, so callers learn only of success or error.
         */
        public static Flowable<EmptyEntity> checkSsoSecurity(Context context,
                                                             String ticket) {
            String service = UrlBuilder
                    .buildUrl(context.getString(R.string.drlogin_config_api_sso_security_check));
            return ServiceCreator.createFlowable("ssoSecurityCheck",
                    NetworkFactory.getRetrofit().create(LoginRequest.class).ssoSecurityCheck(service, true, ticket))
                    .flatMap((ContentWrapper wrapper) -> Flowable.just(new EmptyEntity()));
        }

        public static Flowable<Result<ContentWrapper<LoginEntity>>> login(Context context,
                                                                           String account,
                                                                           String password,
                                                                           GtResult geeTest,
                                                                           String smsCode,
                                                                           String securityToken) {
            // passwordParam is the password field's name. It is also sent as the value of the
            // encryption-type parameter.
            String passwordParam = context.getString(R.string.drlogin_config_api_login_param_password);
            String encryptionType = context.getString(R.string.drregister_api_register_param_encrypted_param);
            HashMap<String, String> params = new HashMap<>();
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_login_param_username), account);
            // The password is encrypted before sending. If encrypt returns null or empty,
            // putIfNotEmpty leaves the password field out.
            putIfNotEmpty(params, passwordParam, EncryptUtils.encrypt(password));
            putIfNotEmpty(params, encryptionType, passwordParam);
            // A null registration id or push type is turned into "", which putIfNotEmpty then
            // skips, so the field is left out rather than sent empty. getRegistrationId is called
            // twice.
            putIfNotEmpty(params, "DEVICE_TOKEN",
                    DRPush.getInstance().getRegistrationId(context) == null ? "" : DRPush.getInstance().getRegistrationId(context));
            putIfNotEmpty(params, "MSG_CHANNEL",
                    DRPush.getInstance().getPushType() == null ? "" : DRPush.getInstance().getPushType());
            // The login address is built by AuthUrlBuilder, while the service value below comes
            // from UrlBuilder.
            String url = AuthUrlBuilder
                    .buildUrl(context.getString(R.string.drlogin_config_api_login));
            String service = UrlBuilder
                    .buildUrl(context.getString(R.string.drlogin_config_api_sso_security_check));
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_param_service), service);
            // The Geetest fields and the extra code parameter are added only after a Geetest
            // challenge has passed. Each field is still skipped when empty.
            if (geeTest != null) {
                putIfNotEmpty(params, "challenge", geeTest.challenge);
                putIfNotEmpty(params, "validate", geeTest.validate);
                putIfNotEmpty(params, "seccode", geeTest.secCode);
                putIfNotEmpty(params, context.getString(R.string.drmodify_config_api_fetchSmsCaptcha_param_code),
                        context.getString(R.string.drmodify_config_api_fetchSmsCaptcha_param_code_value));
            }
            if (!TextUtils.isEmpty(smsCode)) {
                putIfNotEmpty(params, "smscode", smsCode);
            }
            // The security token goes in the security-token header, not in the form fields.
            return NetworkFactory.getRetrofit().create(LoginRequest.class).login(url, params, securityToken);
        }

        /**
         * info must not be null, because each of its fields is read directly. Empty fields are
         * omitted, and no security-token header is sent.
         */
        public static Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyLogin(
                Context context, ThirdPartyInfo info) {

            HashMap<String, String> params = new HashMap<>();

            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdLogin_source), info.source);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdLogin_code), info.code);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdLogin_accessToken), info.accessToken);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdLogin_openId), info.openId);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdLogin_expiresIn), info.expiresIn);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdLogin_nickName), info.nickName);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdLogin_requestSource), info.requestSource);


            String url = AuthUrlBuilder
                    .buildUrl(context.getString(R.string.drlogin_config_api_thirdLogin));

            String service = UrlBuilder
                    .buildUrl(context.getString(R.string.drlogin_config_api_sso_security_check));
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_param_service), service);

            return NetworkFactory.getRetrofit().create(LoginRequest.class).thirdPartyLogin(url, params);
        }

        /**
         * The password is sent as given here, with no EncryptUtils call as in login(). info must
         * not be null.
         */
        public static Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyBind(Context context,
                                                                                    String account,
                                                                                    String password,
                                                                                    ThirdPartyInfo info) {

            HashMap<String, String> params = new HashMap<>();

            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_emailOrCellphone), account);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_password), password);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_sourceType), info.source);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_code), info.code);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_accessToken), info.accessToken);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_openId), info.openId);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_expiresIn), info.expiresIn);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_nickName), info.nickName);
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_thirdBind_requestSource), info.requestSource);

            String url = AuthUrlBuilder
                    .buildUrl(context.getString(R.string.drlogin_config_api_thirdBind));

            String service = UrlBuilder
                    .buildUrl(context.getString(R.string.drlogin_config_api_sso_security_check));
            putIfNotEmpty(params, context.getString(R.string.drlogin_config_api_param_service), service);

            return NetworkFactory.getRetrofit().create(LoginRequest.class).thirdPartyBind(url, params);
        }

        /**
         * Null and "" are both skipped, and a skipped key keeps any value already in the map. A
         * non-empty value replaces an existing entry with the same key.
         */
        static void putIfNotEmpty(Map<String, String> map, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                map.put(key, value);
            }
        }

    }
}
