package com.solmero.speedloan1;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import stub.backend.Backend;

/**
 * The start's and the tests' setting for the hosts that the code writes as literals: every OkHttp client (each one
 * begins as a new Builder, also a client made with new OkHttpClient()) gets an interceptor that sends the requests for those hosts to their server of the backend stand-in on this
 * machine (http, 127.0.0.1, the server's port; path and query unchanged). The literals stay in the code.
 * src/test/resources/robolectric.properties applies it to every test (shadows, instrumentedPackages).
 */
@Implements(OkHttpClient.Builder.class)
public class HostMap {
    /** Literal host -> the stand-in's server for it. */
    static final Map<String, Backend.Server> HOSTS = Map.of(
            "www.lender.example", Backend.Server.WWW,
            "www-demo.lender.example", Backend.Server.WWW,
            "www-dev.lender.example", Backend.Server.WWW,
            // push: the report of a message's arrival and click (push.utils.StatisticsHelper)
            "api.company.example", Backend.Server.WWW,
            // the Hero program: its pages and borrower API, its home (upgrade check), the risk kit's licence server
            "borrower.lending.example", Backend.Server.BORROWER,
            "www.lending.example", Backend.Server.WWW,
            "license.lending.example", Backend.Server.WWW,
            // the customer chat's servers (drsocket.utils.ConnectionConfigs' demo config) and its IP lookup
            "im-demo.service.example", Backend.Server.CHAT,
            "auth-demo.service.example", Backend.Server.AUTH,
            "ip.taobao.com", Backend.Server.WWW);

    private static final Interceptor MAP = HostMap::intercept;

    @RealObject
    private OkHttpClient.Builder builder;

    @Implementation
    protected void __constructor__() {
        Shadow.invokeConstructor(OkHttpClient.Builder.class, builder);
        builder.interceptors().add(MAP);
    }

    /** The url with a literal host of HOSTS replaced by its server on this machine (for the pages Program loads). */
    static String local(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        Backend.Server server = parsed == null ? null : HOSTS.get(parsed.host());
        return server == null ? url : parsed.newBuilder().scheme("http").host("127.0.0.1").port(server.port).build().toString();
    }

    private static Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Backend.Server server = HOSTS.get(request.url().host());
        if (server == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(server.port).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
