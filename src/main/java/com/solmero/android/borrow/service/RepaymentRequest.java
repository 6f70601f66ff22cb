/*
 * Declares the repayment calls as Retrofit methods, each parsed as a ContentWrapper around an
 * entity and delivered as one Result. The paths are mixed: those with a leading slash replace the
 * base URL's path, while those without one extend it. The two groups therefore reach different
 * prefixes whenever the base URL has a path.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.PaymentHistoryEntity;
import com.solmero.android.borrow.service.entity.PaymentStatusEntity;
import com.solmero.android.borrow.service.entity.PaymentSummaryEntity;
import com.solmero.android.borrow.service.entity.PreRepayEntity;
import com.solmero.android.borrow.service.entity.PrepaymentEntity;
import com.solmero.android.borrow.service.entity.TransStatusEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * preRepay posts to the same gateway endpoint as DepositRequest.preRepay but adds couponId as a
 * nullable Long. Passing null leaves couponId out of the form, while 15 sends couponId=15.
 */
public interface RepaymentRequest {

    @GET("/api/v2/borrower/borrowerpaymenthistory")
    Flowable<Result<ContentWrapper<PaymentHistoryEntity>>> getPaymentHistory();

    @GET("/api/v2/borrower/recently/recharge-repayment")
    Flowable<Result<ContentWrapper<PaymentStatusEntity>>> getRepaymentStatus();

    /**
     * Unlike getPaymentSummary, loanId and loanAppId are Strings here, and a null value drops that
     * query parameter.
     */
    @GET("api/v2/borrower/prepayment")
    Flowable<Result<ContentWrapper<PrepaymentEntity>>> prepayment(@Query("loanId") String loanId,
                                                                  @Query("loanAppId") String loanAppId);

    @GET("api/v2/payment/check_trans")
    Flowable<Result<ContentWrapper<TransStatusEntity>>> queryTransStatus(@Query("transId") String transId);


    /**
     * Sends loanId in the query string alongside the caller's JSON body. The wire name is loanId
     * even though the parameter is spelled loandId.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v2/borrower/prepayment/prepay")
    Flowable<Result<ContentWrapper<BooleanEntity>>> checkPrepayment(@Query("loanId")long loandId, @Body RequestBody requestBody);



        /**
         * 预还款 - 使用优惠券
         */
    @FormUrlEncoded
    @POST("api/v2/payment/api-gateway-prepay")
    Flowable<Result<ContentWrapper<PreRepayEntity>>> preRepay(@Field("requestAmount") String requestAmount,
                                                              @Field("accountId") long accountId,
                                                              @Field("loanId") long loanId,
                                                              @Field("fundPurpose") String fundProposeCode,
                                                              @Field("returnUrl") String returnUrl,
                                                              @Field("couponId") Long couponId); //couponId 可为空

    /**
     * confirmRepay sends the transId that queryTransStatus also takes to look up a transaction's
     * status.
     */
    @FormUrlEncoded
    @POST("api/v2/payment/confirm/with-coupon")
    Flowable<Result<ContentWrapper<PreRepayEntity>>> confirmRepay(@Field("transId") String transId,
                                                                  @Field("token") String token);

    /**
     * Both ids are primitive longs, so they are always sent; 3 and 9 give ?loanId=3&loanAppId=9.
     */
    @GET("/api/v2/borrower/getPaymentSummary")
    Flowable<Result<ContentWrapper<PaymentSummaryEntity>>> getPaymentSummary(@Query("loanId") long loanId,
                                                                             @Query("loanAppId") long loanAppId);
}
