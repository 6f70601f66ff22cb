/*
 * Implements the account login service over Retrofit and RxJava 2, returning Flowables for callers
 * to subscribe to. The login, third-party login and bind methods pass a request's wrapper through
 * a named ApiInterceptor step and then send the returned service ticket to an SSO security check;
 * loginWithPassword builds the same two-step chain by hand with ServiceCreator. getLoginSession
 * fetches an access token and, as a side effect, stores the token's user in UserStatus. The SMS
 * and GeeTest methods each make a single request and emit the unwrapped content.
 */
package com.solmero.android.account.login;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.internal.LoginRequest;
import com.solmero.android.account.login.internal.LoginSmsEntity;
import com.solmero.android.account.login.internal.ProfileRequest;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Publisher;

/**
 * 默认的AccountLoginService 使用retrofit完成
 */
public class DefaultAccountLoginService implements Account.Login.AccountLoginService {
    @Override
    public Flowable<String> getLoginSession(final Context context) {
        // subscribeOn puts the token fetch on the io scheduler, and observeOn moves the
        // interceptor step onto the main thread.
        return ProfileRequest.Helper.fetchAccessToken(context)  // 获取token
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ApiInterceptor.create("getToken"))
                .map(new Function<ContentWrapper<ProfileRequest.AccessTokenContent>, String>() {
                    @Override
                    public String apply(ContentWrapper<ProfileRequest.AccessTokenContent> accessTokenEntityWrapper) throws Exception {
                        // A fresh User holding only aid and username is built from the token
                        // content and saved through UserStatus before the token string itself is
                        // emitted; the numeric user id becomes a string via String.valueOf.
                        User user = new User();
                        user.setAid(String.valueOf(accessTokenEntityWrapper.getContent().getUserId()));
                        user.setUsername(accessTokenEntityWrapper.getContent().getUserName());
                        UserStatus.setUser(user);
                        return accessTokenEntityWrapper.getContent().getAccessToken();
                    }
                });
    }

    @Override
    public Flowable<EmptyEntity> login(final Context context,
                                                  String userName,
                                                  String password,
                                                  GtResult gt,
                                                  String smsCode,
                                                  String securityToken) {
        // Two-step flow: the login wrapper passes the "login" interceptor, then its service ticket
        // goes to the SSO security check, whose EmptyEntity is what subscribers receive. Here the
        // interceptor sits before observeOn, so observeOn does not move it to the main thread.
        return LoginRequest.Helper.login(
                context,
                userName,
                password,
                gt,
                smsCode,
                securityToken
        ).flatMap(ApiInterceptor.create("login"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<ContentWrapper<LoginEntity>, Publisher<? extends EmptyEntity>>() {
                    @Override
                    public Publisher<? extends EmptyEntity> apply(ContentWrapper<LoginEntity> loginEntityWrapper) throws Exception {
                        // The service ticket is the only value carried forward; the login content
                        // itself is not emitted.
                        return LoginRequest.Helper.checkSsoSecurity(
                                context,
                                loginEntityWrapper.getContent().getServiceTicket()
                        );
                    }
                });
    }

    @Override
    public Flowable<EmptyEntity> thirdPartyLogin(final Context context, ThirdPartyInfo thirdPartyInfo) {
        // Same two-step flow as login: third-party login, then the SSO security check
        // with its service ticket.
        return LoginRequest.Helper.thirdPartyLogin(
                context,
                thirdPartyInfo
        ).flatMap(ApiInterceptor.create("thirdLogin"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<ContentWrapper<LoginEntity>, Publisher<? extends EmptyEntity>>() {
                    @Override
                    public Publisher<? extends EmptyEntity> apply(ContentWrapper<LoginEntity> loginEntityWrapper) throws Exception {
                        return LoginRequest.Helper.checkSsoSecurity(
                                context,
                                loginEntityWrapper.getContent().getServiceTicket()
                        );
                    }
                });
    }

    @Override
    public Flowable<EmptyEntity> bindThirdParty(final Context context,
                                                String userName,
                                                String password,
                                                ThirdPartyInfo thirdPartyInfo) {
        // Same two-step flow as login, starting from the bind request.
        return LoginRequest.Helper.thirdPartyBind(
                context,
                userName,
                password,
                thirdPartyInfo
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(ApiInterceptor.create("thirdBind"))
                .flatMap(new Function<ContentWrapper<LoginEntity>, Publisher<? extends EmptyEntity>>() {
                    @Override
                    public Publisher<? extends EmptyEntity> apply(ContentWrapper<LoginEntity> loginEntityWrapper) throws Exception {
                        // As in login, but observeOn precedes the "thirdBind" interceptor in this
                        // chain, so the interceptor's function runs on the main thread.
                        return LoginRequest.Helper.checkSsoSecurity(
                                context,
                                loginEntityWrapper.getContent().getServiceTicket()
                        );
                    }
                });
    }


    @Override
    public Flowable<LoginEntity> loginWithPassword(final Context context, String userName, String password) {
        // The token-login URL comes from AuthUrlBuilder while the SSO check URL comes from
        // UrlBuilder; the check URL is both sent as the service parameter and called afterwards,
        // so the ticket is issued for that same service.
        String tokenUrl = AuthUrlBuilder.buildUrl(context.getString(R.string.drlogin_config_api_token_login));
        final String ssoCheckUrl = UrlBuilder.buildUrl(context.getString(R.string.drlogin_config_api_sso_security_check));
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        // The password is sent under the accessToken key of the form map.
        params.put("accessToken", password);
        // A missing push registration id or push type becomes an empty string, so these two
        // entries are never null; each getter is called twice, once for the test and once for the
        // value.
        params.put("DEVICE_TOKEN", DRPush.getInstance().getRegistrationId(context) == null ? "" : DRPush.getInstance().getRegistrationId(context));
        params.put("MSG_CHANNEL", DRPush.getInstance().getPushType() == null ? "" : DRPush.getInstance().getPushType());
        params.put("service", ssoCheckUrl);
        // The nested conversions yield the string "true".
        params.put("autoRenew", String.valueOf(Boolean.TRUE.toString()));

        // One Retrofit LoginRequest is created here and reused by the inner flatMap for the second
        // call; no schedulers are set in this method, unlike the methods above.
        final LoginRequest request = NetworkFactory.getRetrofit().create(LoginRequest.class);
        return ServiceCreator.createFlowable("tokenLogin", request.tokenLogin(
                tokenUrl,
                params
        )).flatMap(new Function<ContentWrapper<LoginEntity>, Publisher<LoginEntity>>() {
            @Override
            public Publisher<LoginEntity> apply(final ContentWrapper<LoginEntity> wrapper) throws Exception {
                // The ticket from the token-login content goes to the SSO check with a fixed true
                // flag, and this second call starts only after the first one emits.
                return ServiceCreator.createFlowable("ssoSecurityCheck", request.ssoSecurityCheck(
                        ssoCheckUrl,
                        true,
                        wrapper.getContent().getServiceTicket()
                )).flatMap(new Function<ContentWrapper, Publisher<LoginEntity>>() {
                    @Override
                    public Publisher<LoginEntity> apply(ContentWrapper contentWrapper) throws Exception {
                        // The SSO check's own wrapper is ignored; subscribers get the LoginEntity
                        // from the first response, captured through the final wrapper.
                        return Flowable.just(wrapper.getContent());
                    }
                });
            }
        });
    }

    @Override
    public Flowable<? extends LoginSmsEntity> loginWithSms(final Context context,
                                                           String template,
                                                           String identity) {
        // Single-step chain with no interceptor and no explicit schedulers.
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drlogin_config_api_fetchSmsCode));
        LoginRequest loginRequest = NetworkFactory.getRetrofit().create(LoginRequest.class);
        // Template and identity go to the fetchSmsCode endpoint together with the configured code value.
        // The unwrapped content is emitted.
        return ServiceCreator.createFlowable("querySmsCode", loginRequest.smsCodeRequest(
                url,
                template,
                identity,
                context.getString(R.string.drlogin_config_api_fetchSmsCode_param_code_value)
        )).flatMap(
                new io.reactivex.functions.Function<ContentWrapper<LoginSmsEntity>, Publisher<? extends LoginSmsEntity>>() {
                    @Override
                    public Publisher<? extends LoginSmsEntity> apply(ContentWrapper<LoginSmsEntity> wrapper) throws Exception {
                        return Flowable.just(wrapper.getContent());
                    }
                }
        );
    }

    @Override
    public Flowable<? extends GeeTestEntity> getLoginGeeTest(Context context, String userIdentity) {
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drlogin_config_api_queryGeetest));
        LoginRequest loginRequest = NetworkFactory.getRetrofit().create(LoginRequest.class);
        // The request carries the literal "SDK" and a code string read from resources.
        return ServiceCreator.createFlowable("queryGeetest", loginRequest.geetestRequest(
                url,
                "SDK",
                context.getString(R.string.drmodify_config_api_geetest_param_code)
        )).flatMap(
                new io.reactivex.functions.Function<ContentWrapper<GeeTestEntity>, Publisher<? extends GeeTestEntity>>() {
                    @Override
                    public Publisher<? extends GeeTestEntity> apply(ContentWrapper<GeeTestEntity> wrapper) throws Exception {
                        // Flowable.just rejects null, so a wrapper with null content ends the
                        // stream with a NullPointerException error rather than an emission.
                        return Flowable.just(wrapper.getContent());
                    }
                }
        );
    }
}
