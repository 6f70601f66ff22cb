/*
 * Resolves possibly relative URLs against one process-wide base URL kept in a static field, which
 * setBaseUrl must fill before buildUrl is used.
 */
package com.solmero.android.account.utils;

import android.text.TextUtils;

public class AuthUrlBuilder {
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        AuthUrlBuilder.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Empty or null input gives "". Absolute http or https URLs are returned unchanged. Otherwise
     * one leading slash is stripped and the rest is appended as is, so no slash is inserted and
     * the base must end with one: "/login" becomes base + "login".
     */
    public static String buildUrl(String url) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            result = url;
        } else {
            if (url.charAt(0) == '/') {
                url = url.substring(1);
            }

            result = getBaseUrl() + url;
        }
        return result;
    }
}
