/*
 * Treats null and zero-length char sequences as empty.
 */
package com.solmero.android.common.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || (str.length() == 0);
    }
}
