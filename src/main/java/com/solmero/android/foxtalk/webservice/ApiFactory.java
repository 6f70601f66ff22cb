package com.solmero.android.foxtalk.webservice;

import android.content.Context;

import com.solmero.android.foxtalk.webservice.interceptor.FoxTalkInterceptor;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工厂
 */

public class ApiFactory {

    public static <T> T createService(Context context, String baseUrl, Class<T> clz) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .client(createClient(context))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(clz);
    }

    private static OkHttpClient createClient(Context context) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");

            //使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cache cache = new Cache(context.getCacheDir(), 256 * 1024 * 1024);
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.cache(cache);
        builder.a(com.solmero.android.drevent.webservice.api.ApiFactory.getCookieJar(context));
        builder.a(new FoxTalkInterceptor());

        if (sslContext != null) {
            builder.sslSocketFactory(sslContext.getSocketFactory());
        }

        return builder.build();
    }
}
