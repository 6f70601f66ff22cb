/*
 * Makes Retrofit calls to the host-root borrow-api gateway for the NBA borrower, and parses each
 * reply directly into an entity rather than a ContentWrapper.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.NBABorrowerSummaryEntity;
import com.solmero.android.borrow.service.entity.ProductDirectEntity;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * confirmContract posts a caller-built JSON body to a v4 path built from the numeric borrowerId,
 * so 77 yields /gw/borrow-api/v4/nba/borrower/77/app-withdraw. Its reply is an EmptyEntity.
 */
public interface NBABorrowerQueryRequest {

    @GET("/gw/borrow-api/v3/borrower/product-direct")
    Flowable<Result<ProductDirectEntity>> getProductDirect();

    /**
     * 查询用户nba标的摘要信息
     */
    @GET("/gw/borrow-api/v3/borrower/summary")
    Flowable<Result<NBABorrowerSummaryEntity>> requestSummary();

    /**
     * 确认存管提现协议
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/gw/borrow-api/v4/nba/borrower/{borrowerId}/app-withdraw")
    Flowable<Result<EmptyEntity>> confirmContract(@Path("borrowerId") long borrowerId, @Body RequestBody body);

}
