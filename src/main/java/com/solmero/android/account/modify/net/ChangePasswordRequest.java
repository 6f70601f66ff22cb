/*
 * Retrofit declarations for the password-change calls: fetch an SMS captcha, verify the code, then
 * submit the new password, each posted as form fields to a URL the caller builds.
 */
package com.solmero.android.account.modify.net;

import com.solmero.android.account.modify.entity.CaptchaEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ChangePasswordRequest {

    /**
     * The POST annotation has no path, so the URL argument is required; the field map is sent
     * form-encoded, and Result delivers network failures as items instead of stream errors.
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<CaptchaEntity>>>
    smsCaptcha(@Url String requestUrl, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>>
    verifySmsCaptcha(@Url String requestUrl, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>>
    changePassword(@Url String requestUrl, @FieldMap Map<String, String> params);
}
