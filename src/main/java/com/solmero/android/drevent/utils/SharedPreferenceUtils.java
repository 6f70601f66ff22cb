/*
 * Static helpers that read and write int and boolean preferences described by Entry objects, each
 * of which names its key, default and storage file. Every read and write first resolves the file
 * through getPreferences, so an Entry whose file name is null or empty is stored in the app's
 * default preferences rather than a named private file.
 */
package com.solmero.android.drevent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharedPreferenceUtils {

    private SharedPreferenceUtils() {

    }

    public static SharedPreferences getPreferences(Context context, String fileName) {
        return TextUtils.isEmpty(fileName) ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The key and default take a Context so they can be resolved from resources at call time.
     */
    public interface Entry<T> {

        String getKey(Context context);

        T getDefaultValue(Context context);

        String getFileName();
    }


    public static int getIntPreference(Entry<Integer> entry, Context context) {
        SharedPreferences preferences = getPreferences(context, entry.getFileName());
        return preferences.getInt(entry.getKey(context), entry.getDefaultValue(context));
    }

    public static boolean getBooleanPreference(Entry<Boolean> entry, Context context) {
        SharedPreferences preferences = getPreferences(context, entry.getFileName());
        return preferences.getBoolean(entry.getKey(context), entry.getDefaultValue(context));
    }

    /**
     * Returns a new editor; its changes take effect only after the caller calls apply or commit.
     */
    public static SharedPreferences.Editor getEditor(Context context, String fileName) {
        SharedPreferences preferences = getPreferences(context, fileName);
        return preferences.edit();
    }


    public static void putIntPreference(Entry<Integer> entry, int value, Context context) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so no
        // write failure is reported back.
        getEditor(context, entry.getFileName()).putInt(entry.getKey(context), value).apply();
    }

    public static void putBooleanPreference(Entry<Boolean> entry, boolean value, Context context) {
        getEditor(context, entry.getFileName()).putBoolean(entry.getKey(context), value).apply();
    }
}
