/*
 * Reads and writes a Configuration's locale, choosing between the locale list on Android N and
 * later and the single locale field on older releases.
 */
package com.solmero.android.web;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
class ConfigurationCompat {

    private ConfigurationCompat() {
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Configuration configuration) {
        // A null configuration gives the JVM default locale and does not fail.
        if (configuration == null) {
            return Locale.getDefault();
        }
        // On N and later only the first, highest-priority entry of the locale list is returned.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? configuration.getLocales().get(0) : configuration.locale;
    }

    public static Locale getLocaleFromResources(Resources resources) {
        return resources == null ? Locale.getDefault() : getLocale(resources.getConfiguration());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setLocale(Configuration configuration, Locale locale) {
        // Either argument null makes the call do nothing.
        if (configuration == null || locale == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            //noinspection deprecation
            configuration.locale = locale;
        }
    }
}
