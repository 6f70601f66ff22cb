/*
 * Makes Retrofit GET calls to the host-root v4 borrow-api gateway for NBA products and credit
 * apps, and parses each reply directly rather than through a ContentWrapper.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.CreditAppEntity;
import com.solmero.android.borrow.service.entity.NbaProductEntity;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getNbaLoanMaturity and getCreditApp both key their paths by borrowerId and creditAppId. The
 * first takes borrowerId as a String and the second as a long, but either is written into the path
 * as text, so borrower 5 and app A1 give .../borrower/5/creditapp/A1/loan-maturity. The maturity
 * list comes back as plain strings.
 */
public interface NbaMainRequest {
    /**
     * 获取NBA 产品期限列表数据
     */
    @GET("/gw/borrow-api/v4/borrower/{borrowerId}/creditapp/{creditAppId}/loan-maturity")
    Flowable<Result<List<String>>> getNbaLoanMaturity(@Path("borrowerId") String borrowerId,
                                                      @Path("creditAppId") String creditAppId,
                                                      @Query("amount") String amount);

    /**
     * 获取所有NBA产品数据
     */
    @GET("/gw/borrow-api/v4/productdata/query/productcode")
    Flowable<Result<List<NbaProductEntity>>> getProductList();

    /**
     * 根据id获取NBACreditApp 数据
     */
    @GET("/gw/borrow-api/v4/creditapp/borrower/{borrowerId}/credit-apps/{creditAppId}")
    Flowable<Result<CreditAppEntity>> getCreditApp(@Path("borrowerId") long borrowerId,
                                                   @Path("creditAppId") String creditAppId);

}
