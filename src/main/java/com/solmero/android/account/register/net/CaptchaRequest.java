/*
 * Declares the Retrofit endpoints for the captcha and verification-code requests. Each call yields
 * a Flowable of the rxjava2 adapter's Result wrapping a ContentWrapper, so HTTP and network
 * failures arrive as Result values rather than as stream errors.
 */
package com.solmero.android.account.register.net;

import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.register.net.entity.ImageCaptchaEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CaptchaRequest {
    @GET("/api/v2/automation/captcha")
    Flowable<Result<ContentWrapper<ImageCaptchaEntity>>> autofillImageCaptcha();

    /**
     * The query values are appended to the URL the caller passes in, while the POST methods below
     * send their maps as form-encoded body fields.
     */
    @GET
    Flowable<Result<ContentWrapper<GeeTestEntity>>> captchaInit(@Url String url, @Query("geetype") String geetype, @Query("code") String code);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<SmsCaptchaEntity>>> registerSmsCaptcha(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<SmsCaptchaEntity>>> registerVoiceCaptcha(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<SmsCaptchaEntity>>> forgetPasswordSmsCaptcha(@Url String url, @FieldMap Map<String, String> params);
}
