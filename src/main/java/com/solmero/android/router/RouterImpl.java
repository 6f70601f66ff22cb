/*
 * Implements routing with three pieces of shared state: pending requests keyed by unique key,
 * interceptors, and uri-to-Activity tables. Both open and navTo first ask the interceptors, then
 * register a Request and resolve an Activity for the uri through an intent with a custom action;
 * navTo also tries the UI tables before registering. open calls methods annotated with RouterCall
 * on the resolved class by reflection and answers at once. navTo starts the Activity and leaves
 * the request pending until the target calls onSuccess or onError with its key.
 */
package com.solmero.android.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmero.android.router.annotation.RouterCall;
import com.solmero.android.router.error.TargetNotFoundException;
import com.solmero.android.router.internal.Request;
import com.solmero.android.router.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @see #open(Context, String, Callback)
 * @see #navTo(Activity, String, Callback, boolean) 导航到Activity
 */
class RouterImpl implements IRouter {

    /**
     * Pending requests by unique key; an entry is removed on its first onSuccess or onError, or
     * right after launch in navTo when no Callback waits.
     */
    private HashMap<String, Request> requests;
    private ArrayList<Interceptor> interceptors;
    // UI 路由界面表集合
    private ArrayList<HashMap<String, Class<? extends Activity>>> uiRouterTables;


    RouterImpl() {
        requests = new HashMap<>();
        interceptors = new ArrayList<>();
        uiRouterTables = new ArrayList<>();
    }

    @Override
    public void open(@NonNull Context context, @NonNull String uri, @Nullable Callback callback) {
        // 因为要核对一下有没有拦截的
        if (intercept(context, uri)) {
            // An intercepted uri returns before a Request exists, so the Callback is never called.
            return;
        }

        // Registered before resolving so that every error path below can report through onError by
        // key.
        Request request = createRequest(uri, callback);
        Intent intent = Utils.buildRouterIntent("android.intent.action.drrouter", uri);

        ResolveInfo info = Utils.queryInfo(context, intent);
        if(info == null) {
            onError(request.getUniqueKey(), new TargetNotFoundException(String.format("Could not find target to handle uri:  %s", uri)));
            return;
        }

        String clazzName = info.activityInfo.name;
        try {
            Class clazz = Class.forName(clazzName);
            // Every declared method carrying RouterCall is invoked with (context, intent). The
            // Class object is passed as the receiver, which invoke ignores for static methods and
            // rejects for instance methods, so an instance method ends in the catch below.
            for (Method m : clazz.getDeclaredMethods()) {
                if (m.getAnnotation(RouterCall.class) != null) {
                    m.setAccessible(true);
                    // Only the first answer reaches the Callback, because onSuccess removes the
                    // request. A return value that is not a String fails the cast and is reported
                    // through onError, but only if the request is still pending.
                    Object response = m.invoke(clazz, context, intent);
                    // For RouterCall, parent's callback should be enforced triggered, even callback is null.
                    onSuccess(request.getUniqueKey(), (String) response);
                }
            }
            // Does nothing if an annotated method already answered, since the entry is gone.
            onError(request.getUniqueKey(), new TargetNotFoundException(String.format("Could not find RouterCall method to handle uri:  %s", uri)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            onError(request.getUniqueKey(), e);
        } catch (Exception e) {
            e.printStackTrace();
            onError(request.getUniqueKey(), e);
        }

    }


    @Override
    public void navTo(@NonNull Activity activity, @NonNull String uri, @Nullable Callback callback) {
        navTo(activity, uri, callback, false);
    }

    @Override
    public void navTo(@NonNull Activity activity, @NonNull String uri, @Nullable Callback callback, boolean forResult) {
        if (intercept(activity, uri)) {
            return;
        }

        // A match in a UI table starts the Activity directly and returns without creating a
        // Request. The Callback is never called, and no uri or key extras are sent.
        if (handleByUiRouterTable(activity, uri)) {
            return;
        }

        Request request = createRequest(uri, callback);
        Intent intent = Utils.buildRouterIntent("android.intent.action.drrouter", uri);
        ResolveInfo info = Utils.queryInfo(activity, intent);
        if (info == null) {
            onError(request.getUniqueKey(), new TargetNotFoundException(String.format("Could not find target activity to handle uri: %s", uri)));
            return;
        }

        // Setting the resolved component makes the intent explicit, so the launch goes to the same
        // Activity that queryInfo returned.
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        intent.putExtra(Router.EXTRA_URI, uri);
        // The target needs this key to complete the request through Router.onSuccess or
        // Router.onError.
        intent.putExtra(Router.EXTRA_UNIQUE_KEY, request.getUniqueKey());
        try {
            if (forResult) {
                activity.startActivityForResult(intent, Router.ROUTER_REQUEST_CODE);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException exception) {
            onError(request.getUniqueKey(), exception);
            return;
        }

        // Without a Callback nothing waits for a reply, so the entry is dropped now instead of
        // staying until the target reports.
        if (callback == null) {
            removeRequest(request);
        }

    }



    @Override
    public void onSuccess(String uniqueKey, String result) {
        // An unknown or already removed key is ignored; a null Callback still lets the entry be
        // removed.
        Request request = requests.get(uniqueKey);
        if (request != null) {
            if (request.getCallback() != null) {
                request.getCallback().onSuccess(result);
            }
            removeRequest(request);
        }
    }

    @Override
    public void onError(String uniqueKey, Throwable error) {
        Request request = requests.get(uniqueKey);
        if (request != null) {
            if (request.getCallback() != null) {
                request.getCallback().onError(error);
            }

            removeRequest(request);
        }
    }

    @Override
    public boolean addInterceptor(Interceptor interceptor) {
        // ArrayList.add accepts duplicates, so an interceptor added twice is asked twice.
        return interceptor != null && interceptors.add(interceptor);

    }

    @Override
    public boolean removeInterceptor(Interceptor interceptor) {
        // Removes only the first occurrence.
        return interceptor != null && interceptors.remove(interceptor);

    }

    @Override
    public boolean addRouterUiTable(HashMap<String, Class<? extends Activity>> uiRouterTable) {
        // contains compares maps by content, so an equal copy of a registered table is refused.
        return uiRouterTable != null && !uiRouterTables.contains(uiRouterTable)
                && uiRouterTables.add(uiRouterTable);
    }

    @Override
    public boolean removeRouterUiTable(HashMap<String, Class<? extends Activity>> uiRouterTable) {
        // Removes the first table equal in content, which may be a different map object from the
        // one passed.
        return uiRouterTable != null && uiRouterTables.contains(uiRouterTable) && uiRouterTables.remove(uiRouterTable);
    }




    /**
     * Interceptors are asked in the order added; the first one returning true stops the route, and
     * later ones are not asked.
     */
    private boolean intercept(Context context, String uri) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor.intercept(context, uri)) {
                return true;
            }
        }

        return false;
    }


    private Request createRequest(String uri, Callback callback) {
        Request request = new Request(uri, callback);
        requests.put(request.getUniqueKey(), request);
        return request;
    }

    private Request removeRequest(Request request) {
        return requests.remove(request.getUniqueKey());
    }



    /**
     * The uri is passed through Utils.getRawUri and compared by equals with each key, scanning the
     * tables in registration order; a key mapped to null is skipped. If startActivity throws
     * ActivityNotFoundException the method returns false, so navTo falls back to intent
     * resolution.
     */
    private boolean handleByUiRouterTable(Activity activity, String uri) {
        String originUri = Utils.getRawUri(uri);
        for (HashMap<String, Class<? extends Activity>> table : uiRouterTables) {
            for (String mapUri : table.keySet()) {
                if (mapUri.equals(originUri) && table.get(mapUri) != null) {
                    try {
                        activity.startActivity(new Intent(activity, table.get(mapUri)));
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }

        return false;
    }
}
