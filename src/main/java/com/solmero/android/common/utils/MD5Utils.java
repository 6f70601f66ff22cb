/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.solmero.android.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String md5(String pass) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.logException(e);
            // Returns an empty string if the runtime has no MD5 provider.
            return "";
        }

        digest.update(pass.getBytes());

        byte[] encryptedPwd = digest.digest();

        StringBuilder builder = new StringBuilder();
        for (byte b : encryptedPwd) {
            // Each byte becomes two hex digits, so the 16-byte digest gives 32 characters.
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }
}
