/*
 * Base for setting entries: it keeps a file key, a title resource and a default-value resource. It
 * satisfies SharedPreferenceUtils.Entry by resolving the title string as the key and returning the
 * stored key as the file name.
 */
package com.solmero.android.drevent.settings;

import android.content.Context;

import com.solmero.android.drevent.utils.SharedPreferenceUtils;

public abstract class SettingEntry<T> implements SharedPreferenceUtils.Entry<T> {
    private String key;

    private int titleResId;

    private int defaultValueResId;

    public SettingEntry(String key, int titleResId, int defaultValueResId) {
        this.key = key;
        this.titleResId = titleResId;
        this.defaultValueResId = defaultValueResId;
    }

    @Override
    public String getKey(Context context) {
        return context.getString(titleResId);
    }

    protected int getDefaultValueResId() {
        return defaultValueResId;
    }

    @Override
    public String getFileName() {
        return key;
    }
}
