package com.solmero.android.common.utils;

import android.util.Base64;

/**
 * URL-safe Base64 without line breaks, so results can serve as file names and JWT parts decode.
 */
public class Base64Utils {
    public static String encodeToString(byte[] input) {
        return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] input) {
        return Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
