/*
 * Declares the Retrofit calls for server-managed content: banners, force-update and upgrade
 * notices, dictionaries, an emergency page and help-center items. None of them has a fixed path;
 * each caller passes the endpoint through @Url.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BannersEntity;
import com.solmero.android.borrow.service.entity.CMSBreakersEmergentPage;
import com.solmero.android.borrow.service.entity.CMSBreakersEntity;
import com.solmero.android.borrow.service.entity.CMSDictionaryEntity;
import com.solmero.android.borrow.service.entity.CMSItemsEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CMSRequest {

    /**
     * 查询Banner(数据字典中的Banner)
     */
    @GET
    Flowable<Result<ContentWrapper<BannersEntity>>> banners(@Url String path, @Query("type") String type);

    /**
     * 通用强更、升级提示接口
     *
     * @param app APP名称
     * @param caplinBoot 平台
     * @return 熔断数据
     */
    @GET
    Flowable<Result<ContentWrapper<CMSBreakersEntity>>> requestBreakers(@Url String path, @Query("app") String app,
            @Query("platform") String caplinBoot);

    /**
     * 请求通用数据字典
     */
    @GET
    Flowable<Result<ContentWrapper<CMSDictionaryEntity>>> requestDictionary(@Url String path,
            @Query("type") String dicType);

    /**
     * 后台控制的熔断页面
     */
    @GET
    Flowable<Result<ContentWrapper<CMSBreakersEmergentPage>>> requestEmergentPage(@Url String path);

    /**
     * 请求帮助中心列表
     */
    @GET
    Flowable<Result<ContentWrapper<CMSItemsEntity>>> requestItems(@Url String path, @Query("type") String type);
}
