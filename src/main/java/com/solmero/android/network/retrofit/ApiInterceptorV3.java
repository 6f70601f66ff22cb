/*
 * Works like ApiInterceptor, but for endpoints whose body is the plain payload. Any successful
 * HTTP response is wrapped in a new ContentWrapperV3 with result "success" and passed on, without
 * checking the body. Failures become an ApiError with no wrapper, so its message comes from the
 * exception or from the HTTP status and error body.
 */
package com.solmero.android.network.retrofit;

import android.util.Log;

import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import retrofit2.adapter.rxjava2.Result;

public class ApiInterceptorV3<T> implements Function {


    private Object tag;

    @Override
    public Object apply(Object object) throws Exception {
        // Unchecked cast: the stream must carry Result<T>.
        return handleResult((Result<T>)object);
    }

    private ApiInterceptorV3(Object tag) {
        this.tag = tag;
    }

    public static <T> Function<Result<T>, Flowable<ContentWrapper<T>>> create(Object tag) {
        return new ApiInterceptorV3<T>(tag);
    }

    public Flowable<ContentWrapper<T>> handleResult(Result<T> result) {
        if (result != null
                && !result.isError()
                && result.response() != null
                && result.response().isSuccessful()) {
            ContentWrapperV3<T> contentWrapper = new ContentWrapperV3<>();
            // A null body is wrapped as is.
            contentWrapper.content = result.response().body();
            contentWrapper.result = "success";
            return Flowable.just(contentWrapper);
        } else {
            if (result == null || result.isError()) {
                Throwable throwable = result == null ? new RuntimeException("result is null") : result.error();
                Log.d("OkHttp", "intercept error...", throwable);
            }
            return Flowable.error(new ApiError(tag, result, null));
        }
    }
}
