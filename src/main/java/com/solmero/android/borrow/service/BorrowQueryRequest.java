/*
 * Declares the Retrofit endpoints for the borrower's loans and profile: creating a loan
 * application from a request entity, reading the current loan, loan history, basic info and
 * identity info, and two POST calls keyed by loanId that hit the restore-initial and cancel paths.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.BorrowEntity;
import com.solmero.android.borrow.service.entity.BorrowerIdentityEntity;
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity;
import com.solmero.android.borrow.service.entity.LoanApplicationEntity;
import com.solmero.android.borrow.service.entity.LoanApplicationRequestEntity;
import com.solmero.android.borrow.service.entity.LoanHistoryEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The first five paths start with a slash and resolve from the host root, while requestCurrentLoan
 * and requestLoanHistory are relative to the base URL's path. clearLoanInfo and clearUserInfo send
 * loanId as a query parameter on a POST with an empty body. createLoan's request entity is
 * serialized by the registered converter.
 */
public interface BorrowQueryRequest {

    /**
     * 借款订单重置
     */
    @POST("/api/v2/borrower/restoreinitial")
    Flowable<Result<ContentWrapper<BooleanEntity>>> clearLoanInfo(@Query("loanId") long loanId);

    /**
     * 借款订单信息清除
     */
    @POST("/api/v2/borrower/loanapp/cancel")
    Flowable<Result<ContentWrapper<BooleanEntity>>> clearUserInfo(@Query("loanId") long loanId);

    /**
     * 创建借款订单
     */
    @POST("/api/v2/borrower/loanapp/loan-application")
    Flowable<Result<ContentWrapper<LoanApplicationEntity>>> createLoan(
            @Body LoanApplicationRequestEntity request);

    /**
     * 获取用户基本信息
     */
    @GET("/api/v2/borrower/info")
    Flowable<Result<ContentWrapper<BorrowerInfoEntity>>> getBorrowerInfo();

    /**
     * 获取身份认证信息
     */
    @GET("/api/v2/borrower/identitycard/info")
    Flowable<Result<ContentWrapper<BorrowerIdentityEntity>>> getIdentityInfo();

    /**
     * 请求当前借款
     */
    @GET("api/v2/borrower/loanapp/current")
    Flowable<Result<ContentWrapper<BorrowEntity>>> requestCurrentLoan();

    /**
     * 请求历史借款
     */
    @GET("api/v2/borrower/loanlist")
    Flowable<Result<ContentWrapper<LoanHistoryEntity>>> requestLoanHistory();
}
