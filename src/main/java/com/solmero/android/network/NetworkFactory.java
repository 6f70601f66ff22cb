package com.solmero.android.network;

import com.solmero.android.common.UrlBuilder;
import com.solmero.android.network.retrofit.NoBodyConverter;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The shared OkHttp client (cookies in OkCookieStore, the common headers and user agent) and the
 * Retrofit instance on UrlBuilder's base URL.
 */
public class NetworkFactory {
    private static final Map<String, String> headers = new ConcurrentHashMap<>();
    private static volatile String userAgent;
    private static long connectTimeout = 20000;
    private static long readTimeout = 30000;
    private static long writeTimeout = 30000;
    private static OkHttpClient client;
    private static Retrofit retrofit;

    /**
     * Headers and user agent are read on every request, so later changes apply to clients already
     * built.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .cookieJar(OkCookieStore.getInstance())
                    .addInterceptor(chain -> chain.proceed(addHeaders(chain.request())))
                    .build();
        }
        return client;
    }

    private static Request addHeaders(Request request) {
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        return builder.build();
    }

    /**
     * Built on first use, and again when UrlBuilder's base URL has changed since.
     */
    public static synchronized Retrofit getRetrofit() {
        String baseUrl = UrlBuilder.getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(new NoBodyConverter())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getClient())
                    .build();
        }
        return retrofit;
    }

    /**
     * Timeouts in milliseconds for the clients built from now on.
     */
    public static synchronized void setTimeouts(long connect, long read, long write) {
        connectTimeout = connect;
        readTimeout = read;
        writeTimeout = write;
        client = null;
        retrofit = null;
    }

    /**
     * OkHttp takes only printable ASCII in a header, so other characters (the Chinese app name) are sent
     * percent-encoded as UTF-8.
     */
    public static void setUserAgent(String agent) {
        StringBuilder ascii = new StringBuilder();
        for (byte b : agent.getBytes(StandardCharsets.UTF_8)) {
            ascii.append(b >= 0x20 && b < 0x7f ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
        }
        userAgent = ascii.toString();
    }

    /**
     * Sets the header sent with every request, replacing an earlier value of the same name.
     */
    public static void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public static void removeHeader(String name) {
        headers.remove(name);
    }
}
