/*
 * Posts one caller-built multipart part to the host-root face-plus biz-token endpoint and parses
 * the reply straight into a FaceTokenEntity.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.FaceTokenEntity;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface FaceDetectGetTokenRequest {

    /**
     * Because of encoded = true, bizTokenReq is appended unescaped, so the caller must URL-encode
     * it first.
     */
    @Multipart
    @POST("/gw/borrow-api/v4/borrower/face-plus/biz-token")
    Flowable<Result<FaceTokenEntity>> getToken(@Query(value = "bizTokenReq", encoded = true) String bizTokenReq,
                                               @Part MultipartBody.Part file);
}
