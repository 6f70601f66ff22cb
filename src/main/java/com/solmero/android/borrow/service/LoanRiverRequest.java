/*
 * Makes Retrofit calls to host-root gateway paths for ads and for a third-party open URL, and
 * parses each reply directly into an entity with no ContentWrapper. getAdList fetches ads for a
 * type query, and submitAdClick posts a caller-built JSON body whose reply is an EmptyEntity.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.LoanRiverAdListEntity;
import com.solmero.android.borrow.service.entity.TxxyUrlEntity;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getTxxyOpenUrl escapes borrowerId and substitutes it into the path. A null borrowerId makes
 * Retrofit reject the request.
 */
public interface LoanRiverRequest {

    //loanriver

    /**
     * 获取广告列表
     *
     * @param position 广告位置
     * @return 广告列表
     */
    @GET("/gw/loanriver-backend/app/v1/ads")
    Flowable<Result<LoanRiverAdListEntity>> getAdList(@Query("type") String position);

    /**
     * 广告点击提交统计数据
     *
     * @return 提交统计信息结果
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gw/loanriver-backend/app/v1/click")
    Flowable<Result<EmptyEntity>> submitAdClick(@Body RequestBody requestBody);

    //天星授权相关
    /**
     * 请求天星url
     */
    @GET("/gw/borrow-api/v4/third-party/txxy/open-url/{borrowerId}")
    Flowable<Result<TxxyUrlEntity>> getTxxyOpenUrl(@Path("borrowerId") String borrowerId);
}
