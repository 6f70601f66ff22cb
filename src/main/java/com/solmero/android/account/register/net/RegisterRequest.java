package com.solmero.android.account.register.net;

import com.solmero.android.account.register.net.entity.RegisterEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 注册：校验注册短信验证码，创建账号
 */
public interface RegisterRequest {
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<RegisterEntity>>> register(@Url String url, @FieldMap Map<String, String> params,
                                                              @Header("security-token") String securityToken);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> verifySmsCaptcha(@Url String url, @FieldMap Map<String, String> params);
}
