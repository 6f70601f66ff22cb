/*
 * Posts one caller-built multipart part with a bizToken query to the host-root face-plus verify
 * endpoint and parses the reply straight into a FaceVerifyEntity.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.FaceVerifyEntity;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface FaceDetectVerifyRequest {

    /**
     * Unlike getToken, bizToken is escaped by Retrofit, and a null bizToken omits the parameter.
     */
    @Multipart
    @POST("/gw/borrow-api/v4/borrower/face-plus/verify")
    Flowable<Result<FaceVerifyEntity>> verify(@Query("bizToken") String bizToken,
                                               @Part MultipartBody.Part file);
}
