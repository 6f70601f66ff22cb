package com.solmero.android.encrypt;

/** Hexadecimal encoding where each byte is represented by two hexadecimal digits. */
public class HexUtils {

    /**
     * Converts bytes to a base16 string.
     *
     * @param bytes input value to be encoded
     * @return String consisting of hexadecimal encoded digits
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0xF];
        }
        return new String(chars);
    }

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
