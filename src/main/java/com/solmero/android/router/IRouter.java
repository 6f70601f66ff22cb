/*
 * Declares the routing operations that Router forwards to: opening a uri by direct call or by
 * starting an Activity, completing pending requests by unique key, and registering interceptors
 * and uri-to-Activity tables.
 */
package com.solmero.android.router;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public interface IRouter {

    void open(Context context, String uri, Callback callback);

    void navTo(Activity activity, String uri, Callback callback);

    void navTo(Activity activity, String uri, Callback callback, boolean forResult);

    void onSuccess(String uniqueKey, String result);

    void onError(String uniqueKey, Throwable error);

    boolean addInterceptor(Interceptor interceptor);

    boolean removeInterceptor(Interceptor interceptor);

    boolean addRouterUiTable(HashMap<String, Class<? extends Activity>> table);

    boolean removeRouterUiTable(HashMap<String, Class<? extends Activity>> table);
}
