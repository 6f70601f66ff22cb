/*
 * Lets callers stop a route before any request is created.
 */
package com.solmero.android.router;

import android.content.Context;

public interface Interceptor {
    /**
     * 返回false则放行继续执行路由跳转, 否则拦截
     */
    boolean intercept(Context context, String uri);
}
