package com.solmero.android.fastlogin.net;

import com.solmero.android.fastlogin.entity.JwtLoginEntity;
import com.solmero.android.fastlogin.entity.GeeTestEntity;
import com.solmero.android.fastlogin.entity.LoginSmsEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 快速登录所需要的网络请求
 */
public interface LoginRequest {

    /**
     * 登录, 获取jwtToken
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<JwtLoginEntity>>> jwtLogin(@Url String url, @FieldMap Map<String, String> fields, @Header("security-token") String token);


    /**
     * 登出
     */
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> logout(@Url String url);

    /**
     * 极验行为验证码
     */
    @GET
    Flowable<Result<ContentWrapper<GeeTestEntity>>> queryGeetest(@Url String url, @Query("geetype") String geetype, @Query("code") String code);

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginSmsEntity>>> ssoSmsCaptcha(@Url String url, @FieldMap Map<String, String> fields);

}
