package com.solmero.android.borrow.util;

import android.net.Uri;

import com.solmero.android.network.OkCookieStore;

/**
 * H5 页面登录后留在 WebView 的 cookie 同步给原生的网络请求
 */
public class CookieUtils {

    /**
     * 把 WebView 中 fromUrl 主机的 cookie 导入 OkHttp 的 cookie 库，用于 toUrl 主机的请求
     */
    public static void syncCookie(String toUrl, String fromUrl) {
        Uri to = Uri.parse(toUrl);
        OkCookieStore.getInstance().importWebViewCookies(to, Uri.parse(fromUrl), to.getScheme());
    }
}
