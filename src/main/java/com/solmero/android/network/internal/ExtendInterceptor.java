/*
 * Runs a list of extra OkHttp interceptors ahead of the rest of the real chain. It copies the
 * list, appends a proxy that forwards to the outer chain, and drives them all through a nested
 * RealInterceptorChain.
 */
package com.solmero.android.network.internal;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public class ExtendInterceptor implements Interceptor {
    private List<Interceptor> interceptors = new ArrayList<>(2);

    public ExtendInterceptor() {
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // A null or empty list skips the nested chain and forwards the request unchanged.
        if (interceptors == null || interceptors.size() <= 0) return chain.proceed(chain.request());
        
        // Run the extra interceptors in a nested chain whose last link continues the real chain.
        List<Interceptor> interceptorList = new ArrayList<>(interceptors);
        Interceptor proxy = innerChain -> proceedRequest(chain, innerChain);
        interceptorList.add(proxy);
        RealInterceptorChain proxyChain = new RealInterceptorChain(interceptorList, null, null, null, 0, chain.request());
        return proxyChain.proceed(chain.request());
    }
    
    private static Response proceedRequest(Chain actualChain, Chain proxyChain) throws IOException {
        // Forwards the nested chain's request, which the extra interceptors may have replaced,
        // rather than the original one.
        return actualChain.proceed(proxyChain.request());
    }
}
