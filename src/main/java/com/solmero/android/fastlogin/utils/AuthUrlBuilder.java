package com.solmero.android.fastlogin.utils;

import android.text.TextUtils;

public class AuthUrlBuilder {

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String requestUrl;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            requestUrl = url;
        } else {
            // Only one leading slash is removed, so with base "B/" the path "/a" becomes "B/a",
            // while "//a" becomes "B//a".
            if (url.charAt(0) == '/') {
                url = url.substring(1);
            }
            requestUrl = getBaseUrl() + url;
        }
        return requestUrl;
    }
}
