package com.solmero.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Flowable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Requests go through NetworkFactory's client; a failed answer becomes an ApiError with its message. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFactoryTest {
    interface Api {
        @GET("api/{name}")
        Flowable<Result<ContentWrapper<EmptyEntity>>> get(@Path("name") String name);
    }

    /** The answers by name: status and body. */
    private static final Map<String, String[]> ANSWERS = new HashMap<>();
    static {
        ANSWERS.put("error", new String[]{"200", "{\"result\":\"error\",\"code\":\"E1\",\"errors\":[\"手机号\",\"已注册\"]}"});
        ANSWERS.put("login", new String[]{"200", "{\"result\":\"login\"}"});
        ANSWERS.put("401", new String[]{"401", "{\"errorMessage\":\"请重新登录\"}"});
        ANSWERS.put("503", new String[]{"503", ""});
    }

    private HttpServer server;
    private final List<String> received = new ArrayList<>();

    /** Answers /api/{name} as ANSWERS says, with a session cookie. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", ex -> {
            received.add(ex.getRequestHeaders().getFirst("X-Role") + "|" + ex.getRequestHeaders().getFirst("User-Agent")
                    + "|" + ex.getRequestHeaders().getFirst("Cookie"));
            String[] parts = ANSWERS.get(ex.getRequestURI().getPath().substring(5));
            byte[] body = parts[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(Integer.parseInt(parts[0]), body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        NetworkFactory.addHeader("X-Role", "BORROWER");
        NetworkFactory.setUserAgent("ua-test");
        OkCookieStore.getInstance().removeAllCookies();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ApiError call(String name) {
        try {
            NetworkFactory.getRetrofit().create(Api.class).get(name)
                    .flatMap(ApiInterceptor.create("tag")).blockingFirst();
        } catch (ApiError e) {
            return e;
        }
        throw new AssertionError("no ApiError for " + name);
    }

    @Test
    public void serverErrorBecomesApiErrorAndSessionHeadersAndCookieAreSent() {
        ApiError error = call("error");
        assertEquals("手机号 已注册", error.getMessage());
        assertEquals("E1", error.getErrorCode());
        assertEquals(ApiError.ErrorType.NORMAL, error.getErrorType());
        assertEquals("tag", error.getTag());

        call("login");
        assertEquals("BORROWER|ua-test|null", received.get(0));
        assertEquals("BORROWER|ua-test|JSESSIONID=s1", received.get(1));
    }

    @Test
    public void httpErrorsAndExpiredSessionsAreTold() {
        assertEquals(ApiError.ErrorType.SessionExpired, call("login").getErrorType());
        ApiError error = call("401");
        assertEquals(ApiError.ErrorType.SessionExpired, error.getErrorType());
        assertEquals("请重新登录 (401)", error.getMessage());
        // no text in the body: the status's own text
        assertEquals("服务暂不可用，请稍后重试 (503)", call("503").getMessage());
    }
}
