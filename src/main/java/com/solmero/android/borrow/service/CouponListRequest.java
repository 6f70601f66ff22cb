/*
 * Declares the two gateway calls that list the borrower's available and unavailable coupons.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.CouponListEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;

/**
 * Both paths are relative, and Result wraps CouponListEntity directly, without ContentWrapper.
 */
public interface CouponListRequest {
    /**
     * 获取可用优惠券列表
     */
    @GET("gw/borrow-api/v4/borrowers/coupons/available/list")
    Flowable<Result<CouponListEntity>> getAvailableCoupons();

    /**
     * 获取不可用优惠券列表
     */
    @GET("gw/borrow-api/v4/borrowers/coupons/unavailable/list")
    Flowable<Result<CouponListEntity>> getUnavailableCoupons();
}
