/*
 * Fetches a JWT from the auth server on an IO thread and delivers the outcome on the main thread
 * through JWTCallBack. A non-empty token is stored as the session key and as the last fast-login
 * token, then passed to onSuccess. An empty token or a stream error leads to onFailure.
 */
package com.solmero.android.borrow.util;

import android.text.TextUtils;

import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.borrow.service.SignRequest;
import com.solmero.android.borrow.service.entity.JwtTokenEntity;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.adapter.rxjava2.Result;

public class JWTHelper {
    /**
     * 获取jwt token
     */
    public static void fetchJwtToken(final JWTCallBack jwtCallBack) {
        // AuthUrlBuilder turns the relative auth path into the request URL.
        NetworkFactory.getRetrofit()
                .create(SignRequest.class)
                .getJwtToken(AuthUrlBuilder.buildUrl("auth-server/api/jwt/sso/query"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Consumer<Result<ContentWrapper<JwtTokenEntity>>>) t -> handleJwtResult(jwtCallBack, t),
                        e -> handleJwtError(jwtCallBack, e)
                );
    }

    /**
     * Both methods run on the Android main thread because of observeOn.
     */
    public interface JWTCallBack {
        void onSuccess(String token);
        void onFailure();
    }

    private static void handleJwtResult(JWTCallBack jwtCallBack, Result<ContentWrapper<JwtTokenEntity>> result) throws Exception {
        String token = result.response().body().getContent().getAuthenticationJwt();
        // Both stores happen before onSuccess, so the callback runs after they are done.
        if (!TextUtils.isEmpty(token)) {
            UserStatus.setSessionKey(token);
            FastLogin.saveLastToken(token);
            jwtCallBack.onSuccess(token);
        } else {
            jwtCallBack.onFailure();
        }
    }

    private static void handleJwtError(JWTCallBack jwtCallBack, Throwable e) throws Exception {
        jwtCallBack.onFailure();
    }
}
