/*
 * Retrofit declarations for the phone-change calls: an SMS captcha for the current phone, its
 * verification, a captcha for the new phone, and the final change, each a form-encoded POST to a
 * URL the caller builds.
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

public interface ChangePhoneRequest {

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<CaptchaEntity>>>
    smsCaptchaForOldPhone(@Url String requestUrl, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>>
    verifySmsCaptcha(@Url String requestUrl, @FieldMap Map<String, String> params);

    /**
     * Its signature matches smsCaptchaForOldPhone; DefaultModifyService gives it a different URL
     * and a different set of field names.
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<CaptchaEntity>>>
    smsCaptchaForNewPhone(@Url String requestUrl, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>>
    changePhone(@Url String requestUrl, @FieldMap Map<String, String> params);
}
