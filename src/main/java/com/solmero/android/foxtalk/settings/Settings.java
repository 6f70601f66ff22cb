/*
 * Holds app-wide setting entries; keyboardHeight is an integer entry identified by a string
 * resource.
 */
package com.solmero.android.foxtalk.settings;

import com.solmero.android.drevent.settings.SettingEntries;
import com.solmero.android.foxtalk.R;

public class Settings {

    // 键盘高度
    public static SettingEntries.IntegerSettingEntry keyboardHeight =
            new SettingEntries.IntegerSettingEntry(R.string.preference_keyboard_height);
}
