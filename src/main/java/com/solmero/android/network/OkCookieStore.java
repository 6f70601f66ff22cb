/*
 * Keeps OkHttp cookies in memory, keyed by a URI built from each cookie's domain and path, and
 * mirrors every saved cookie into the WebView cookie manager. OkHttp calls saveFromResponse after
 * each response and loadForRequest before each request. Both run under the instance lock, because
 * they share the map. Stored cookies are matched to a request by host suffix, path prefix and the
 * secure flag, and expired ones are dropped from the result. Optional listeners can observe saved
 * cookies or replace the loaded list, and a failing listener is only logged.
 */
package com.solmero.android.network;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.Log;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie store implementation for OkHttp
 */
public class OkCookieStore implements CookieJar {
    private final static String LOG_TAG = OkCookieStore.class.getSimpleName();

    /**
     * Created lazily on first getInstance call and kept for the process, so all clients share one
     * map.
     */
    private static OkCookieStore instance;
    /**
     * Key holds scheme, host and path; each set holds the cookies stored under that key, with no
     * two equal by CookieWrapper rules.
     */
    private Map<URI, Set<CookieWrapper>> cookieMap = new HashMap<>();
    private CookieManager cookieManager;
    private CookieSyncManager cookieSyncManager;
    private BiConsumer<HttpUrl, List<Cookie>> saveListener;
    private BiFunction<HttpUrl, List<Cookie>, List<Cookie>> loadListener;

    public static OkCookieStore getInstance() {
        if (instance == null) {
            instance = new OkCookieStore();
        }
        return instance;
    }

    /**
     * The WebView cookie manager is process-wide; a sync manager is created only below API 21,
     * which matches the version checks wherever cookies are persisted.
     */
    private OkCookieStore() {
        cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncManager = CookieSyncManager.createInstance(AppContext.getContext());
        }
    }

    @Override
    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        // Notify listeners.
        if (null != saveListener) {
            try {
                // Listener gets the raw response cookies before they are stored, and cannot change
                // what is stored.
                saveListener.accept(url, cookies);
            } catch (Exception e) {
                Log.warn(LOG_TAG, "catch throwable from CookieListener.", e);
            }
        }

        for (Cookie cookie : cookies) {
            URI cookieUri = buildCookieUri(url, cookie);

            CookieWrapper cookieWrapper = new CookieWrapper(cookie);
            // HashSet.add leaves an existing equal element in place, so the old entry is removed
            // first; a cookie with the same name, domain and path thus replaces the old value.
            Set<CookieWrapper> cookieWrapperSet = cookieMap.get(cookieUri);
            if (cookieWrapperSet == null) {
                cookieMap.put(cookieUri, cookieWrapperSet = new HashSet<>());
            }
            // remove duplicate and add
            cookieWrapperSet.remove(cookieWrapper);
            cookieWrapperSet.add(cookieWrapper);
        }
        // Runs after the map update, so the WebView copy is written even if the loop stored
        // nothing new.
        persistCookies(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        List<Cookie> cookies = getCookies(url.uri());

        // Notify listeners.
        if (null != loadListener) {
            try {
                // Listener's list is returned instead of the store's; if it throws, the unfiltered
                // store result is used.
                return loadListener.apply(url, cookies);
            } catch (Exception e) {
                Log.warn(LOG_TAG, "catch throwable from CookieListener.", e);
            }
        }
        return cookies;
    }

    private static URI buildCookieUri(HttpUrl url, Cookie cookie) {
        URI cookieUri = url.uri();
        if (cookie.domain() != null) {
            String domain = cookie.domain();
            // strip the leading dot so the domain can serve as the URI host
            if (domain.charAt(0) == '.') {
                domain = domain.substring(1);
            }
            try {
                // A bad domain only logs the error and falls back to the request URI.
                cookieUri = new URI(url.scheme() == null ? "http" : url.scheme(), domain, cookie.path() == null ? "/" : cookie.path(), null);
            } catch (URISyntaxException e) {
                Log.warn(LOG_TAG,e);
            }
        }
        return cookieUri;
    }

    /**
     * Persist cookie with different ways above API level 21
     */
    private void persistCookies(HttpUrl url, List<Cookie> cookies) {
        // Debug log of request URL, domain and name only; values are not logged.
        for (Cookie cookie : cookies) {
            Log.debug("cookie",url.toString() + ": " + cookie.domain() + ": " + cookie.name());
        }
        for (Cookie cookie : cookies) {
            syncToWebView(cookie);
        }
        // persist cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Flush writes WebView cookies to disk on API 21 and up; older releases rely on the
            // sync manager.
            cookieManager.flush();
        } else {
            cookieSyncManager.sync();
        }
    }

    private void syncToWebView(Cookie cookie) {
        // Cookie.toString gives a Set-Cookie style string with its attributes, set against the
        // cookie's domain.
        cookieManager.setCookie(cookie.domain(), cookie.toString());
        // Session cookie value is copied under another name to three fixed hosts, so pages there
        // share the app session.
        if (cookie.name().equals("JSESSIONID")){
            cookieManager.setCookie("board.lender.example", "slSessionId=" + cookie.value());
            cookieManager.setCookie("shop.lender.example", "slSessionId=" + cookie.value());
            cookieManager.setCookie("library.lender.example", "slSessionId=" + cookie.value());
        }
    }

    /**
     * Get cookies from cache
     *
     * @param uri request URI
     * @return the matching cookies that have not expired
     */
    private List<Cookie> getCookies(URI uri) {
        List<CookieWrapper> cookies = new ArrayList<>();

        // get all cookies that domain matches URI
        for (URI storedUri : cookieMap.keySet()) {
            // Host must equal the stored host or end with "." plus it, so a.example.com matches
            // example.com but badexample.com does not.
            if (domainMatches(storedUri.getHost(), uri.getHost())) {
                if (pathMatches(storedUri.getPath(), uri.getPath())) {
                    for (CookieWrapper wrapper : cookieMap.get(storedUri)) {
                        // Secure cookies are returned only for https requests; the scheme compare
                        // ignores case.
                        if (!wrapper.cookie.secure() || "https".equalsIgnoreCase(uri.getScheme())) {
                            cookies.add(wrapper);
                        }
                    }
                }
            }
        }

        // Filter out expired cookie
        if (!cookies.isEmpty()) {
            List<CookieWrapper> cookiesToRemoveFromStore = new ArrayList<>();
            Iterator<CookieWrapper> it = cookies.iterator();
            while (it.hasNext()) {
                CookieWrapper cookie = it.next();
                // An expiry at or below zero counts as none and the cookie is kept; a past expiry
                // removes it from the result list only.
                if (cookie.cookie.expiresAt() <= 0) {
                    // no expiry time: keep
                } else if (cookie.cookie.expiresAt() < System.currentTimeMillis()) {
                    cookiesToRemoveFromStore.add(cookie);
                    it.remove();
                }
            }

            if (!cookiesToRemoveFromStore.isEmpty()) {
                removeExpiredCookies(uri, cookiesToRemoveFromStore);
            }
        }

        // Change wrapped cookies to platform types, aka okhttp
        List<Cookie> platformCookies = new ArrayList<>(cookies.size());
        // Unwraps to OkHttp cookies; order follows HashMap and HashSet iteration, so it is not
        // stable.
        for (CookieWrapper cookie : cookies) {
            platformCookies.add(cookie.cookie);
        }

        return platformCookies;
    }

    /**
     * Called with the expired cookies found for a URI; currently leaves the store unchanged.
     *
     * @param uri      URI used to locate this cookie
     * @param toRemove Cookies that need to be removed
     */
    private void removeExpiredCookies(URI uri, List<CookieWrapper> toRemove) {
    }


    // will match www.dddd.com and x.www.dddd.com
    private boolean domainMatches(String cookieHost, String host) {
        return host.equals(cookieHost) || host.endsWith("."+cookieHost);
    }

    // will match /path /path/ and /path/hello/
    private boolean pathMatches(String cookiePath, String path) {
        // Equal paths match first, so the last clause only runs when path is longer and its
        // substring is non-empty; "/path" matches "/path/x" but not "/pathx".
        return path.equals(cookiePath) || (path.startsWith(cookiePath) && cookiePath.charAt(cookiePath.length() - 1) == '/') || (path.startsWith(cookiePath) && path.substring(cookiePath.length()).charAt(0) == '/');
    }

    // -------------------------------------------------------
    // helper class
    // -------------------------------------------------------

    class CookieWrapper {

        Cookie cookie;

        CookieWrapper(Cookie cookie) {
            this.cookie = cookie;
        }

        /**
         * Equality uses name and domain ignoring case and path exactly; value and expiry are
         * ignored, so a newer value counts as the same cookie.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || !(obj instanceof CookieWrapper)) {
                return false;
            }

            Cookie that = ((CookieWrapper) obj).cookie;
            return this.cookie.name().equalsIgnoreCase(that.name()) && (this.cookie.domain() != null ? this.cookie.domain().equalsIgnoreCase(that.domain()) : that.domain() == null) && (this.cookie.path() != null ? this.cookie.path().equals(that.path()) : that.path() == null);
        }

        @Override
        public int hashCode() {
            // Lowercases with a fixed locale so that names differing only in case hash alike,
            // keeping this consistent with equals.
            return this.cookie.name().toLowerCase(Locale.US).hashCode()
                    + (this.cookie.domain() == null ? 0 : this.cookie.domain().toLowerCase(Locale.US).hashCode())
                    + (this.cookie.path() != null ? this.cookie.path().hashCode() : 0);
        }
    }

    /**
     * Empties both the in-memory map and the WebView store, then persists; always returns true.
     */
    public synchronized boolean removeAllCookies() {
        cookieMap.clear();
        clearWebViewCookies();
        return true;
    }

    private void clearWebViewCookies() {
        cookieManager.removeAllCookie();
        // persist cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            cookieSyncManager.sync();
        }
    }

    /**
     * Copies the WebView cookies of oldDomain into this store under newDomain.
     *
     * @param oldDomain login domain
     */
    public synchronized void importWebViewCookies(Uri newDomain, Uri oldDomain, String scheme) {
        // URL for the old host lets Cookie.parse accept cookies read from that host's WebView
        // string.
        HttpUrl url = new HttpUrl.Builder().scheme(scheme).host(oldDomain.getHost()).build();
        String cookieString = CookieManager.getInstance().getCookie(oldDomain.getHost());
        if (cookieString == null) {
            return;
        }
        String[] cookies = cookieString.split(";");
        List<Cookie> cookieList = new ArrayList<>();
        for (String cookie : cookies) {
            // One unparseable entry ends the import with nothing saved, even entries already
            // parsed.
            Cookie c = Cookie.parse(url, cookie.trim()); // has filtered bad cookie
            if (c == null) {
                return;
            }
            // Only name and value carry over, rebound to the new host; path, expiry and flags are
            // lost.
            cookieList.add(new Cookie.Builder().name(c.name()).value(c.value()).domain(newDomain.getHost()).build());
        }
        // Saving through saveFromResponse also runs the save listener and writes the cookies back
        // to the WebView under the new domain.
        saveFromResponse(new HttpUrl.Builder().scheme(scheme).host(newDomain.getHost()).build(), cookieList);

    }

}
