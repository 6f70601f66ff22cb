/*
 * Declares one Retrofit GET call that takes its full URL from each caller and sends a type string
 * as the app query parameter. The response is wrapped in Result, so HTTP and network failures
 * arrive as values on the Flowable.
 */
package com.solmero.android.drprotection.net;

import com.solmero.android.drprotection.entity.LockTipsContentEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LockTipsRequest {

  @GET
  Flowable<Result<ContentWrapper<LockTipsContentEntity>>> lockTips(@Url String url, @Query("app") String type);


}
