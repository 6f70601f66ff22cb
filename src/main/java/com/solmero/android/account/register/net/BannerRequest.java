package com.solmero.android.account.register.net;

import com.solmero.android.account.register.net.entity.BannerListEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 注册页的广告图
 */
public interface BannerRequest {
    @GET("api/v2/banners")
    Flowable<Result<ContentWrapper<BannerListEntity>>> banners(@Query("type") String type);
}
