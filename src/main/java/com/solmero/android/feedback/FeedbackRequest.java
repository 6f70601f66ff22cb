package com.solmero.android.feedback;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * @description: A interface for submitting feedback infos to a specified server.
 */
public interface FeedbackRequest {

    /**
     * Submit feedback infos to server.
     *
     * @param urlPath    The server's url path.
     * @param requestMap The feedback infos.
     */
    @Multipart
    @POST
    public Flowable<Result<ContentWrapper<EmptyEntity>>> submit(@Url String urlPath, @PartMap Map<String, RequestBody> requestMap);
}
