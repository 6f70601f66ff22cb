/*
 * Retrofit interface whose one GET fetches a JWT response as a Flowable.
 */
package com.solmero.android.drevent.webservice.api;

import com.solmero.android.drevent.webservice.response.AuthJwtResponse;

import io.reactivex.Flowable;

import retrofit2.http.GET;

public interface AuthApi {

    @GET("auth-server/api/jwt/sso/query")
    Flowable<AuthJwtResponse> getJwt();
}
