/*
 * Declares the Retrofit calls for loan terms: contract items, an estimated repayment plan for a
 * chosen maturity, the list of supported maturities, a default maturity, and confirmation of
 * amount and maturity.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.ContractItemEntity;
import com.solmero.android.borrow.service.entity.EstimateFeeEntity;
import com.solmero.android.borrow.service.entity.PaymentMaturityEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ContractRequest {

    /**
     * 获取合同信息
     */
    @GET("/api/v2/borrower/loanapp/contract_items")
    Flowable<Result<ContentWrapper<ContractItemEntity>>> requestContractInfo(
            @Query("appId") long appId);

    /**
     * 申请前评估还款计划
     */
    @GET("/api/v2/borrower/loanapp/payment-plan")
    Flowable<Result<ContentWrapper<EstimateFeeEntity>>> requestEstimateFee(
            @Query("loanAppId") long loanId, @Query("maturity") int maturity,
            @Query("maturityType") String maturityType);

    /**
     * 获取支持的期限
     */
    @GET("/api/v2/borrower/loanapp/payment-maturity")
    Flowable<Result<ContentWrapper<List<String>>>> requestMaturity(
            @Query("loanAppId") long loanAppId, @Query("amount") long totalAmount);

    /**
     * 查询默认期限
     */
    @GET
    Flowable<Result<List<PaymentMaturityEntity>>> requestMaturity(@Url String url,
            @Query("loanAppId") long loanAppId);

    /**
     * 确认期限
     */
    @FormUrlEncoded
    @POST("/api/v2/borrower/loanapp/reviewed/info")
    Flowable<Result<ContentWrapper<BooleanEntity>>> updateLoanMaturity(@Field("loanAppId")
            long loanAppId, @Field("amount") float amount, @Field("maturity") int maturity,
            @Field("maturityType") String maturityType);
}
