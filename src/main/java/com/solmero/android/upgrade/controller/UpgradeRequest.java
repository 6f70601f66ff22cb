/*
 * Retrofit GET to a full URL supplied at call time, with platform and channel added as query
 * parameters.
 */
package com.solmero.android.upgrade.controller;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.upgrade.content.UpgradeInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UpgradeRequest {
    @GET
    Call<ContentWrapper<UpgradeInfo>> getUpgradeInfo(@Url String url, @Query("platform") String platform, @Query("channel") String channel);
}
