package com.solmero.android.account.login.internal;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.Entity;
import com.solmero.android.network.NetworkFactory;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;

/**
 * 单点登录校验之后，用会话取得当前用户和他的access token
 */
public interface ProfileRequest {
    @GET("api/v2/user/access-token")
    Flowable<Result<ContentWrapper<AccessTokenContent>>> accessToken();

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AccessTokenContent implements Entity {
        private static final long serialVersionUID = 1L;

        @JsonProperty
        private long userId;
        @JsonProperty
        private String userName;
        @JsonProperty
        private String accessToken;

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    class Helper {
        public static Flowable<Result<ContentWrapper<AccessTokenContent>>> fetchAccessToken(Context context) {
            return NetworkFactory.getRetrofit().create(ProfileRequest.class).accessToken();
        }
    }
}
