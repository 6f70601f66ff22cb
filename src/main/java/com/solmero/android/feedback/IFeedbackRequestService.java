package com.solmero.android.feedback;

import android.content.Context;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.Entity;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;

/**
 * @description: The request service to feedback service, client should implements this interface for submitting request to server.
 */
public interface IFeedbackRequestService<T extends Entity, C extends ContentWrapper<T>> {

    /**
     * Build a feedback request.
     *
     * @param context    Android context
     * @param feedback   User input feedback content.
     * @param email      User input feedback email.
     * @param imagePaths User selected images.(If no image should be an empty list.)
     * @return Request observable.
     */
    public Flowable<Result<C>> buildFeedbackRequest(Context context, String feedback, String email, List<String> imagePaths);
}
