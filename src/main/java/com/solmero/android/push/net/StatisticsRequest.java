package com.solmero.android.push.net;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.push.entity.StatisticsReqEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * push消息统计的回调接口
 */
public interface StatisticsRequest {
    @POST
    Flowable<Result<ContentWrapper<Object>>> record(@Url String url, @Body StatisticsReqEntity entity);
}
