/*
 * Builds Retrofit service proxies for the chat endpoints, making a new OkHttp client on each call.
 * createService asks createClient for a client that has a disk cache, the cookie jar from the
 * drevent ApiFactory and the FoxTalkInterceptor. When it can be built, the client also gets an SSL
 * context backed by the platform's default trust manager. createService then adds RxJava2 call
 * adapters and Gson converters, so interface methods return Flowables decoded from JSON.
 */
package com.solmero.android.foxtalk.webservice;

import android.content.Context;

import com.solmero.android.foxtalk.webservice.interceptor.FoxTalkInterceptor;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工厂
 */

public class ApiFactory {

    /**
     * Each call creates a fresh Retrofit, OkHttpClient and Cache over the same cache directory,
     * then returns a proxy implementing the given interface.
     */
    public static <T> T createService(Context context, String baseUrl, Class<T> clz) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .client(createClient(context))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(clz);
    }

    private static OkHttpClient createClient(Context context) {
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            // Only the first trust manager is taken, and the cast expects it to be an
            // X509TrustManager; a failed cast lands in the catch below.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("SSL");

            //使用系统默认的证书校验
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (Exception e) {
            // Any failure here leaves sslContext null, so the client is built with OkHttp's
            // default TLS setup instead of the call failing.
            e.printStackTrace();
        }

        // 256 * 1024 * 1024 = 268,435,456 bytes, a 256 MiB cap for the HTTP response cache in the
        // app's cache directory.
        Cache cache = new Cache(context.getCacheDir(), 256 * 1024 * 1024);
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.cache(cache);
        builder.cookieJar(com.solmero.android.drevent.webservice.api.ApiFactory.getCookieJar(context));
        // Runs on every request and adds the v header before the call goes out.
        builder.addInterceptor(new FoxTalkInterceptor());

        if (sslContext != null) {
            // OkHttp can't read the trust manager back from the platform's socket factory, so it is handed over too
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }

        return builder.build();
    }
}
