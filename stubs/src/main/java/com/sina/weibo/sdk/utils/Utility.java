// A stand-in for the Sina Weibo SDK 4.x: its helpers.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new unique id, for the identify field of a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
