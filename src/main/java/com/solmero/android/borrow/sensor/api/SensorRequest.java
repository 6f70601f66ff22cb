/*
 * Declares the Retrofit call that uploads gyroscope and linear-acceleration samples.
 */
package com.solmero.android.borrow.sensor.api;

import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The path is relative to the base URL's path. Because each item is a Result, transport and HTTP
 * failures are emitted as data rather than through onError.
 */
public interface SensorRequest {

    /**
     * 上传陀螺仪和加速度信息
     */
    @POST("api/v2/gather/gyroscope-linear-accelerator")
    Flowable<Result<ContentWrapper<BooleanEntity>>> submitSensor(@Body SensorUploadBodyEntity body);
}
