/*
 * Declares the Retrofit multipart POST for feedback: the full address comes with each call through
 * @Url, text fields come from the map keyed by part name, and files go as prebuilt parts.
 */
package com.solmero.android.borrow.feedback;

import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface MyFeedbackRequest {
    @Multipart
    @POST
    Flowable<Result<EmptyEntity>> submit(@Url String url, @PartMap Map<String, RequestBody> partMap, @Part
            List<MultipartBody.Part> parts);
}
