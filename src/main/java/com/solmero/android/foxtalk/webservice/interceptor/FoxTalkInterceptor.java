/*
 * OkHttp interceptor that copies each outgoing request and adds a v header of 20170123 before
 * passing it down the chain.
 */
package com.solmero.android.foxtalk.webservice.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 */

public class FoxTalkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Appended alongside any v header already set by ChatApi's annotations.
        builder.addHeader("v", "20170123");

        request = builder.build();

        return chain.proceed(request);
    }
}
