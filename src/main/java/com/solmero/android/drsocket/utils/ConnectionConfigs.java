/*
 * Holds three fixed server configurations, tracks which one is active and notifies registered
 * listeners when it changes. Each configuration supplies auth and IM base URLs, and the shared
 * resolveUrl turns absolute, protocol-relative or relative paths into full URLs against the IM
 * base. Listeners are held through weak references, so registering does not keep them alive.
 */
package com.solmero.android.drsocket.utils;

import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConnectionConfigs {
    public static final ConnectionConfig devConfig = new DevConnectionConfig();

    public static final ConnectionConfig onlineConfig = new OnlineConnectionConfig();

    public static final ConnectionConfig demoConfig = new DemoConnectionConfig();

    /**
     * Starts on the demo configuration until setCurrentConfig picks another.
     */
    private static ConnectionConfig currentConfig = demoConfig;

    private static List<WeakReference<OnConnectionConfigChangeListener>> listeners = new ArrayList<>();

    public static ConnectionConfig getCurrentConfig() {
        return currentConfig;
    }

    public static void setCurrentConfig(ConnectionConfig config) {
        // Compared by reference, so passing the active config again notifies nobody. Listeners are
        // called synchronously on the caller's thread in registration order, and cleared
        // references are skipped but stay in the list.
        if (config != currentConfig) {
            currentConfig = config;
            for (WeakReference<OnConnectionConfigChangeListener> listenerWeakReference :
                    listeners) {
                OnConnectionConfigChangeListener listener = listenerWeakReference.get();
                if (listener != null) {
                    listener.onConnectionConfigChanged(config);
                }
            }
        }
    }

    public static void addListener(OnConnectionConfigChangeListener listener) {
        boolean registered = false;
        for (WeakReference<OnConnectionConfigChangeListener> listenerWeakReference :
                listeners) {
            OnConnectionConfigChangeListener existing = listenerWeakReference.get();
            // Duplicates are detected by identity, so the same listener added twice is held once;
            // a null listener never matches and is stored as an already cleared reference.
            if (existing != null && listener == existing) {
                registered = true;
                break;
            }
        }

        if (!registered) {
            listeners.add(new WeakReference<>(listener));
        }

    }

    public interface OnConnectionConfigChangeListener {
        void onConnectionConfigChanged(ConnectionConfig config);
    }

    public interface ConnectionConfig {
        String getAuthBaseUrl();

        String getImBaseUrl();

        String resolveUrl(String url);
    }

    public static abstract class AbsConnectionConfig implements ConnectionConfig {

        @Override
        public String resolveUrl(String url) {
            // The "http" prefix also covers "https", so any such URL is returned unchanged; a null
            // url throws NullPointerException here.
            if (url.startsWith("http") ||
                    url.startsWith("https")) {
                return url;
            } else if (url.startsWith("//")) {
                return String.format("https:%s", url);
            }

            // a relative path such as "/im/socket" is appended to the current IM base url
            Uri.Builder urlBuilder = Uri.parse(getImBaseUrl()).buildUpon();
            List<String> paths = Uri.parse(url).getPathSegments();
            for (String path : paths
                    ) {
                urlBuilder.appendPath(path);
            }
            return urlBuilder.toString();
        }
    }

    static class DevConnectionConfig extends AbsConnectionConfig {

        private DevConnectionConfig() {
        }

        @Override
        public String getAuthBaseUrl() {
            return "https://auth-dev.service.example/";
        }

        @Override
        public String getImBaseUrl() {
            return "https://im-dev.service.example/";
        }
    }

    static class OnlineConnectionConfig extends AbsConnectionConfig {

        private OnlineConnectionConfig() {
        }

        @Override
        public String getAuthBaseUrl() {
            return "https://auth.service.example/";
        }

        @Override
        public String getImBaseUrl() {
            return "https://im.service.example/";
        }
    }

    static class DemoConnectionConfig extends AbsConnectionConfig {

        private DemoConnectionConfig() {
        }

        @Override
        public String getAuthBaseUrl() {
            return "https://auth-demo.service.example/";
        }

        @Override
        public String getImBaseUrl() {
            return "https://im-demo.service.example/";
        }
    }
}
