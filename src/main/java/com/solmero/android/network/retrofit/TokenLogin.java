package com.solmero.android.network.retrofit;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Renews an expired session with the stored login token.
 */
public interface TokenLogin {
    @FormUrlEncoded
    @POST("api/v2/token-login")
    Flowable<Result<ContentWrapper<EmptyEntity>>> tokenLogin(
            @Field("token") String token,
            @Field("aid") String aid,
            @Field("deviceId") String deviceId,
            @Field("appVersion") String appVersion);
}
