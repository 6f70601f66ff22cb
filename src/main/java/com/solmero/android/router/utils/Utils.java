/*
 * Static helpers for router URIs. decodeUri and getRawUri split a URI at its first '?' into a
 * parameter map and the part before it, and buildRouterIntent turns a URI into an Intent carrying
 * those parameters as string extras. queryInfo resolves such an Intent to one activity, and
 * isStaticRequest chains the two and then checks the resolved class for @RouterCall methods. No
 * state is kept between calls.
 */
package com.solmero.android.router.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.solmero.android.router.annotation.RouterCall;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 辅助函数
 *
 */
public class Utils {
    /**
     * 判断上下文中是否有静态对象可以呼叫
     * @param context 上下文
     * @param uriAdd uri地址
     * @return true if success.
     */
    public static boolean isStaticRequest(Context context, String uriAdd) {
        Intent requestIntent = Utils.buildRouterIntent(Constants.ROUTER_ACTION, uriAdd);
        ResolveInfo info = Utils.queryInfo(context, requestIntent);
        // Gives false when nothing matches, or when several activities match and none of them is
        // in this app's package.
        if (info == null) {
            return false;
        }
        // The class is loaded by name in this process; a ClassNotFoundException or any other
        // failure is printed and gives false.
        String className = info.activityInfo.name;
        try {
            Class target = Class.forName(className);
            // getDeclaredMethods skips inherited methods, so only a @RouterCall method declared on
            // the class itself counts.
            Method[] methods = target.getDeclaredMethods();
            for (Method method : methods) {
                RouterCall routeCall = method.getAnnotation(RouterCall.class);
                if (routeCall != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 设置Url到包中
     * @param action ACTION
     * @param uri URI
     * @return Intent
     */
    public static Intent buildRouterIntent(String action, String uri) {
        Intent requestIntent = new Intent(action);
        Map<String, String> extras = decodeUri(uri);
        if (!extras.isEmpty()) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                requestIntent.putExtra(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        requestIntent.setData(Uri.parse(uri));
        return requestIntent;
    }

    /**
     * 获取上下文中最符合条件的意图实现
     * @param context 系统上下文
     * @param router 意图
     * @return 最符合的信息
     */
    public static ResolveInfo queryInfo(Context context, Intent router) {
        if (context == null || router == null) {
            return null;
        }
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(router, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities == null || activities.size() == 0) {
            return null;
        }
        int size = activities.size();
        if (size == 1) {
//      if there is only one , just return the first result. There is no need to do any check.
            return activities.get(0);
        }
        // When several activities match, the first one in list order from this app's package wins.
        String packageName = context.getApplicationContext().getPackageName();
        for (int i = 0; i < size; i++) {
            ResolveInfo info = activities.get(i);
            String resolvePackageName = info.activityInfo.packageName;
            if (TextUtils.isEmpty(resolvePackageName)) {
                continue;
            }
//      if the result is in the same packge as context, just return this resolveInfo.
            if (resolvePackageName.equals(packageName)) {
                return info;
            }
        }
//    if not found, return null!
        return null;
    }

    /**
     * 解析Uri中包含的的所有参数
     * @param uri 原始链接
     * @return 解析出来的参数
     */
    public static Map<String, String> decodeUri(String uri) {
        // Never returns null; a null URI or any failure yields the map built so far.
        Map<String, String> params = new HashMap<>();
        try {
            String paramsString = getParamsString(uri);
            if (paramsString == null) {
                return params;
            }
            String[] paramPairs = paramsString.split("[&]");
            for (String paramPair : paramPairs) {
                // Limit 2 keeps any later '=' in the value, so 'q=a=b' maps q to 'a=b'.
                String[] p = paramPair.split("[=]", 2);
                if (p == null) {
                    continue;
                }
                if (p.length > 1) {
                    String kv;
                    try {
                        // '+' decodes to a space. A malformed escape such as '%zz' throws
                        // IllegalArgumentException, and the raw text is stored instead.
                        kv = URLDecoder.decode(p[1], "utf-8");
                    } catch (IllegalArgumentException e) {
                        kv = p[1];
                    }
                    params.put(p[0], kv);
                } else if (!"".equals(p[0])) {
                    params.put(p[0], "");
                }
            }
        } catch (Exception e) {
            return params;
        }
        return params;
    }

    /**
     * 从原始的url中解析出参数
     *
     * @param url the raw url.
     * @return params.
     */
    private static String getParamsString(String url) {
        try {
            // 'a?' yields an empty string, while a URL with no '?', a one-character string or null
            // yields null.
            String[] urlParts = url.split("[?]", 2);
            if (url.length() > 1 && urlParts.length > 1 && urlParts[1] != null) {
                return urlParts[1];
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 获取除了请求参数意外的原始Url
     *
     * @param uri 原始的uri
     * @return Uri without request parameter.
     */
    public static String getRawUri(String uri) {
        try {
            String[] urlParts = uri.split("[?]", 2);
            if (uri.length() > 1 && urlParts.length > 1 && urlParts[0] != null) {
                return urlParts[0];
            }
        } catch (Exception e) {
            return uri;
        }
        return uri;
    }
}
