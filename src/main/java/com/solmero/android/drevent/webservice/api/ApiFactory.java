/*
 * Lazily builds and caches Retrofit service proxies for the auth, event and IP lookup endpoints,
 * each using RxJava2 call adapters and Gson conversion. A listener registered when the class loads
 * drops the cached auth and event proxies whenever the connection config changes. The next getter
 * call then rebuilds them against the new base URL. The event proxy gets its own OkHttp client
 * with a disk cache and a persistent cookie jar, both held in static fields that outlive those
 * resets.
 */
package com.solmero.android.drevent.webservice.api;

import android.content.Context;

import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.network.NetworkFactory;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    private static AuthApi authApi;

    private static TaobaoApi taobaoApi;

    private static EventApi eventApi;

    private static PersistentCookieJar cookieJar;

    private static Cache eventCache;

    private static ConnectionConfigs.OnConnectionConfigChangeListener configChangeListener =
            new ConnectionConfigs.OnConnectionConfigChangeListener() {
                @Override
                public void onConnectionConfigChanged(ConnectionConfigs.ConnectionConfig currentConfig) {
                    // taobaoApi is left alone because its base URL does not come from the config.
                    authApi = null;
                    eventApi = null;
                }
            };

    static {
        ConnectionConfigs.addListener(configChangeListener);
    }

    public static AuthApi getAuthApi() {
        if (null == authApi) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Shares the client from NetworkFactory, unlike the event proxy.
            builder.client(NetworkFactory.getClient());
            builder.baseUrl(ConnectionConfigs.getCurrentConfig().getAuthBaseUrl());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            authApi = builder.build().create(AuthApi.class);
        }
        return authApi;
    }

    public static TaobaoApi getTaobaoApi() {
        if (null == taobaoApi) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("http://ip.taobao.com");
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            taobaoApi = builder.build().create(TaobaoApi.class);
        }
        return taobaoApi;
    }

    public static EventApi getEventApi(Context context) {
        if (null == eventApi) {

            if (null == eventCache)
                eventCache = new Cache(context.getCacheDir(), 256 * 1024 * 1024);

            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.cache(eventCache);
            builder.cookieJar(getCookieJar(context));
            OkHttpClient client = builder.build();

            eventApi = new Retrofit.Builder()
                    .baseUrl(ConnectionConfigs.getCurrentConfig().getImBaseUrl())
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(EventApi.class);
        }
        return eventApi;
    }

    /**
     * The Context is used only on the first call. Cookies are kept in SharedPreferences through
     * the persistor and are reused by every rebuilt event client.
     */
    public static PersistentCookieJar getCookieJar(Context context) {
        if (null == cookieJar)
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));

        return cookieJar;
    }
}
