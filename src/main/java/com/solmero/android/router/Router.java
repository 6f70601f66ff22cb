/*
 * Static entry point for routing: each call is forwarded to one RouterImpl, which is created on
 * first use and shared by all later calls. openUri chooses between a direct method call on the
 * target, when Utils.isStaticRequest says so, and starting an Activity. A started target reports
 * back through onSuccess or onError with the unique key it received in the intent. openUriAsync
 * wraps the callback form in an RxJava Observable.
 */
package com.solmero.android.router;

import android.app.Activity;
import android.content.Context;

import com.solmero.android.common.AppContext;
import com.solmero.android.router.utils.Utils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * @see #ROUTER_REQUEST_CODE 路由使用的请求码
 * @see #EXTRA_URI  UI 路由需要用到
 * @see #EXTRA_ROUTER_RESPONSE  UI   路由获取请求响应结果用这个key
 * @see #EXTRA_UNIQUE_KEY   UI  路由获取请求响应结果用这个key
 */
public class Router {

    /**
     * Created lazily by getRouter; it holds the pending requests, interceptors and UI tables, so
     * every static method works on that one shared state.
     */
    private static IRouter iRouter;

    /**
     * Passed to startActivityForResult when forResult is true.
     */
    public static final int ROUTER_REQUEST_CODE = 0x2329;

    public static final String EXTRA_URI = "extra_uri";

    public static final String EXTRA_ROUTER_RESPONSE = "RESPONSE";

    /**
     * The started Activity reads the key under this name and passes it to onSuccess or onError, so
     * the waiting Callback can be found.
     */
    public static final String EXTRA_UNIQUE_KEY = "extra_unique_key";



    /**
     * 打开一个路由地址
     */
    public static void openUri(Context context, String uri) {
        openUri(context, uri, null);
    }

    /**
     * 打开一个路由地址，并监听路由响应
     */
    public static void openUri(Context context, String uri, Callback callback) {
        openUri(context, uri, callback, false);
    }


    /**
     * 打开一个路由地址，forResult 时以 ROUTER_REQUEST_CODE 启动
     */
    public static void openUri(Context context, String uri, boolean forResult) {
        openUri(context, uri, null, forResult);
    }

    /**
     * 解析路由地址中的参数
     */
    public static Map<String, String> decode(String uri) {
        return Utils.decodeUri(uri);
    }

    /**
     * 常用的路由地址，由 Application Context 打开
     */
    public static RouterUri routerUri() {
        return new RouterUri(AppContext.getContext());
    }

    /**
     * @param forResult 是否想要获取返回数据（使用 startActivityForResult 启动）
     */
    public static void openUri(Context context, String uri, Callback callback, boolean forResult) {
        // A non-static uri with a Context that is not an Activity matches neither branch, so
        // nothing is opened and the callback is never called.
        if (Utils.isStaticRequest(context, uri)) {
            open(context, uri, callback);
        } else if(context instanceof Activity){
            navTo((Activity)context, uri, callback, forResult);
        }
    }



    /**
     * UI 路由的异步调用，想要获取返回值，自己负责序列化问题
     */
    public static Observable<String> openUriAsync(Context context, String uri) {
        // Observable.create defers the work: routing runs only when subscribed, and again for each
        // new subscriber. A success emits the result once and then completes. If an interceptor
        // stops the route, the Observable neither emits nor terminates.
        return Observable.create(emitter -> openUri(context, uri, new Callback() {
            @Override
            public void onSuccess(String result) {
                emitter.onNext(result);
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                emitter.onError(throwable);
            }
        }));
    }


    /**
     * Router里面的open逻辑, 调用RouterImpl中对应的open函数
     */
    private static void open(Context context, String uri, Callback callback) {
        getRouter().open(context, uri, callback);
    }


    private static Observable<String> open(Context context, String uri) {
        return Observable.create(emitter -> open(context, uri, new Callback() {
            @Override
            public void onSuccess(String result) {
                emitter.onNext(result);
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                emitter.onError(throwable);
            }
        }));
    }


    /**
     * Router 里面的跳转UI的逻辑，调用RouterImpl 里面对应的跳转UI 的代码
     */
    private static void navTo(Activity activity, String uri, Callback callback ) {
        navTo(activity, uri, callback, false);
    }

    private static void navTo(Activity activity, String uri, Callback callback, boolean forResult){
        getRouter().navTo(activity, uri, callback, forResult);
    }

    private static Observable<String> navTo(Activity activity, String uri) {
        return navTo(activity, uri, false);
    }

    private static Observable<String> navTo(Activity activity, String uri, boolean forResult) {
        return Observable.create(emitter -> navTo(activity, uri, new Callback() {
            @Override
            public void onSuccess(String result) {
                emitter.onNext(result);
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                emitter.onError(throwable);
            }
        }, forResult));
    }


    /**
     * Called by the routing target with the key it received under EXTRA_UNIQUE_KEY; a key with no
     * pending request, including one already completed, is ignored.
     */
    public static void onSuccess(String uniqueKey, String result) {
        getRouter().onSuccess(uniqueKey, result);
    }

    /**
     * Same lookup as onSuccess; the pending entry is dropped after the Callback's onError runs.
     */
    public static void onError(String uniqueKey, Throwable error) {
        getRouter().onError(uniqueKey, error);
    }


    /**
     * Interceptors run in the order added; null is rejected, and the same one can be added twice.
     */
    public static boolean addInterceptor(Interceptor interceptor) {
        return getRouter().addInterceptor(interceptor);
    }

    public static boolean removeInterceptor(Interceptor interceptor) {
        return getRouter().removeInterceptor(interceptor);
    }

    /**
     * A table equal in content to one already registered is rejected, because the list check uses
     * HashMap equality.
     */
    public static boolean addRouterUiTable(HashMap<String, Class<? extends Activity>> uiRouterTable) {
        return getRouter().addRouterUiTable(uiRouterTable);
    }

    public static boolean removeRouterUiTable(HashMap<String, Class<? extends Activity>> uiRouterTable) {
        return getRouter().removeRouterUiTable(uiRouterTable);
    }

    /**
     * The first call builds the RouterImpl and later calls reuse it, so interceptors and tables
     * added earlier stay in effect.
     */
    private static IRouter getRouter() {
        if (iRouter == null) {
            iRouter = new RouterImpl();
        }

        return iRouter;
    }
}
