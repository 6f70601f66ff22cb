package com.solmero.android.splash;

import com.solmero.android.network.ContentWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 网络请求维护类，请求获取服务端广告数据
 */
public interface SplashRequest {

    /**
     * 获取服务端广告资料
     *
     * @param url 请求的URL
     * @return 获取服务端广告资料的Call
     */
    @GET
    Call<ContentWrapper<SplashContent>> getSplashContent(@Url String url);

}
