/*
 * Used as a flatMap function on a stream of Retrofit results. A body is passed on only when the
 * call went through, HTTP succeeded and the wrapper itself reports success. Every other case
 * becomes an error Flowable holding an ApiError with the tag and any body, and transport failures
 * and null results are logged first.
 */
package com.solmero.android.network.retrofit;

import android.util.Log;

import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import retrofit2.adapter.rxjava2.Result;

/**
 * Turns a Result into its successful body or an ApiError.
 */
public class ApiInterceptor<T, C extends ContentWrapper<T>>
        implements Function {


    private Object tag;

    @Override
    public Object apply(Object object) throws Exception {
        // Unchecked cast: the raw Function only works on streams of Result<C>.
        return handleResult((Result<C>)object);
    }

    private ApiInterceptor(Object tag) {
        this.tag = tag;
    }

    public static <T, C extends ContentWrapper<T>> Function<Result<C>, Flowable<C>> create(Object tag) {
        return new ApiInterceptor<T, C>(tag);
    }

    public Flowable<C> handleResult(Result<C> result) {
        if (result != null
                && !result.isError()
                && result.response() != null
                && result.response().isSuccessful()
                && result.response().body() != null
                && result.response().body().isSuccessful()) {
            return Flowable.just(result.response().body());
        } else {
            if (result == null || result.isError()) {
                Throwable throwable = result == null ? new RuntimeException("result is null") : result.error();
                Log.d("OkHttp", "intercept error...", throwable);
            }
            // The body is null when HTTP failed, and ApiError then reads the error body instead.
            C body = result != null && result.response() != null ? result.response().body() : null;
            return Flowable.error(new ApiError(tag, result, body));
        }
    }
}
