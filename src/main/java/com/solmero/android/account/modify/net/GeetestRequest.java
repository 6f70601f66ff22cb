/*
 * Retrofit declaration for fetching a Geetest challenge: a GET to a URL the caller builds, with
 * the type and code sent as the geetype and code query parameters.
 */
package com.solmero.android.account.modify.net;

import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GeetestRequest {

    @GET
    Flowable<Result<ContentWrapper<GeeTestEntity>>>
    geetest(@Url String requestUrl, @Query("geetype") String geetype, @Query("code") String code);
}
