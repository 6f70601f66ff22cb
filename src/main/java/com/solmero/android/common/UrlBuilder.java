package com.solmero.android.common;

import android.text.TextUtils;

/**
 * Joins API paths to the borrower server's base URL.
 */
public class UrlBuilder {
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        UrlBuilder.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Null or empty input gives "". Absolute http/https URLs pass through unchanged. Otherwise one
     * leading slash is dropped and the rest is appended to the base URL, e.g. "/a/b" becomes
     * baseUrl + "a/b".
     */
    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.charAt(0) == '/') {
            url = url.substring(1);
        }
        return baseUrl + url;
    }
}
