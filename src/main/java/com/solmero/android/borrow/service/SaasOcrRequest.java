/*
 * Repeats the face-plus token and verify calls of FaceDetectGetTokenRequest and
 * FaceDetectVerifyRequest and adds an identity lookup. Each endpoint comes from a caller-supplied
 * @Url instead of a fixed path, and each reply is parsed directly without a ContentWrapper.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.FaceTokenEntity;
import com.solmero.android.borrow.service.entity.FaceVerifyEntity;
import com.solmero.android.borrow.service.entity.IDVerifyDetailEntity;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * A full URL is used as given, while a relative one is resolved against the base URL, and a null
 * url is rejected by Retrofit. Query parameters are appended to that URL: bizTokenReq still goes
 * unescaped and bizToken escaped, as in the fixed-path versions.
 */
public interface SaasOcrRequest {
    /**
     * 获取身份验证详情信息
     */
    @GET
    Flowable<Result<IDVerifyDetailEntity>> requestIdentity(@Url String url);

    /**
     * 提交人脸验证
     */
    @Multipart
    @POST
    Flowable<Result<FaceVerifyEntity>> verify(@Url String url, @Query("bizToken") String bizToken,
                                              @Part MultipartBody.Part file);

    /**
     * 获取人脸验证的 bizToken
     */
    @Multipart
    @POST
    Flowable<Result<FaceTokenEntity>> getToken(@Url String url,
                                               @Query(value = "bizTokenReq", encoded = true) String bizTokenReq,
                                               @Part MultipartBody.Part file);
}
