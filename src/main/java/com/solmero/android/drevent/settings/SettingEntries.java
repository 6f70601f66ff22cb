/*
 * Groups typed setting entries; each one turns a resource id into its default value and gets key
 * and file-name lookup from SettingEntry. Boolean and integer entries also read and write their
 * stored value through SharedPreferenceUtils, passing the entry itself. Float, long, string, enum
 * and string-set entries only supply defaults here.
 */
package com.solmero.android.drevent.settings;

import android.content.Context;

import com.solmero.android.drevent.R;
import com.solmero.android.drevent.utils.SharedPreferenceUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SettingEntries {

    public static class BooleanSettingEntry extends SettingEntry<Boolean> {
        /**
         * Falls back to the shared default boolean resource. The two-argument form passes a null
         * key, so getFileName returns null for such entries.
         */
        public BooleanSettingEntry(int titleResId) {
            this(titleResId, R.bool.default_boolean_preference_value);
        }

        public BooleanSettingEntry(int titleResId, int defaultValueResId) {
            this(null, titleResId, defaultValueResId);
        }

        public BooleanSettingEntry(String key, int titleResId, int defaultValueResId) {
            super(key, titleResId, defaultValueResId);
        }

        @Override
        public Boolean getDefaultValue(Context context) {
            return context.getResources().getBoolean(getDefaultValueResId());
        }

        public Boolean getSavedValue(Context context) {
            // Passing this entry lets the key come from the title resource through getKey.
            return SharedPreferenceUtils.getBooleanPreference(this, context);
        }

        public void setSavedValue(Context context, Boolean value) {
            SharedPreferenceUtils.putBooleanPreference(this, value, context);
        }
    }

    public static class IntegerSettingEntry extends SettingEntry<Integer> {
        /**
         * Like the boolean entry, this defaults to a shared integer resource and a null key.
         */
        public IntegerSettingEntry(int titleResId) {
            this(titleResId, R.integer.default_integer_preference_value);
        }

        public IntegerSettingEntry(int titleResId, int defaultValueResId) {
            this(null, titleResId, defaultValueResId);
        }

        public IntegerSettingEntry(String key, int titleResId, int defaultValueResId) {
            super(key, titleResId, defaultValueResId);
        }

        @Override
        public Integer getDefaultValue(Context context) {
            return context.getResources().getInteger(getDefaultValueResId());
        }

        public Integer getSavedValue(Context context) {
            return SharedPreferenceUtils.getIntPreference(this, context);
        }

        public void setSavedValue(Context context, Integer value) {
            SharedPreferenceUtils.putIntPreference(this, value, context);
        }
    }

    public static class FloatSettingEntry extends SettingEntry<Float> {
        protected FloatSettingEntry(int titleResId, int defaultValueResId) {
            super(null, titleResId, defaultValueResId);
        }

        @Override
        public Float getDefaultValue(Context context) {
            // The default is stored as a string resource and parsed, so "0.5" yields 0.5f. Text
            // that is not a number makes Float.valueOf throw NumberFormatException.
            return Float.valueOf(context.getResources().getString(getDefaultValueResId()));
        }
    }

    public static class LongSettingEntry extends SettingEntry<Long> {
        protected LongSettingEntry(int titleResId, int defaultValueResId) {
            super(null, titleResId, defaultValueResId);
        }

        @Override
        public Long getDefaultValue(Context context) {
            // Follows the same pattern as the float entry: "3000" parses to 3000L, while decimals
            // or non-numeric text throw NumberFormatException.
            return Long.valueOf((context.getResources().getString(getDefaultValueResId())));
        }
    }

    public static class StringSettingEntry extends SettingEntry<String> {
        protected StringSettingEntry(int titleResId, int defaultValueResId) {
            super(null, titleResId, defaultValueResId);
        }

        @Override
        public String getDefaultValue(Context context) {
            return context.getString(getDefaultValueResId());
        }
    }

    /**
     * The enum type is kept only as a type parameter; the default comes unchanged from
     * StringSettingEntry as a string resource.
     */
    public static class EnumSettingEntry<E extends Enum<E>> extends StringSettingEntry {
        public EnumSettingEntry(int titleResId, int defaultValueResId) {
            super(titleResId, defaultValueResId);
        }
    };

    public static class StringSetSettingEntry extends SettingEntry<Set<String>> {
        protected StringSetSettingEntry(int titleResId, int defaultValueResId) {
            super(null, titleResId, defaultValueResId);
        }

        @Override
        public Set<String> getDefaultValue(Context context) {
            // A new HashSet is built on each call, so callers get their own copy. Repeated items
            // in the string-array resource collapse, so {a, b, a} gives a set of two.
            Set<String> set = new HashSet<>();

            Collections.addAll(set, context.getResources().getStringArray(getDefaultValueResId()));

            return set;
        }
    }
}
