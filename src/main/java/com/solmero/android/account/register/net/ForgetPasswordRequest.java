package com.solmero.android.account.register.net;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 找回密码：校验短信验证码，设置新密码
 */
public interface ForgetPasswordRequest {
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> verifySmsCaptcha(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> resetPassword(@Url String url, @FieldMap Map<String, String> params);
}
