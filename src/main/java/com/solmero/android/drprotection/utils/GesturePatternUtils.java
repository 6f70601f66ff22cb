package com.solmero.android.drprotection.utils;

import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.encrypt.HexUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：格子序号0-8（行*3+列），保存的是手势串的摘要
 */
public class GesturePatternUtils {
    private static final String KEY_PATTERN = "drprotection_key_gesture_pattern";

    public static List<Integer> toIndexes(List<LockPatternUtils.Cell> pattern) {
        List<Integer> indexes = new ArrayList<>(pattern.size());
        for (LockPatternUtils.Cell cell : pattern) {
            indexes.add(cell.row * 3 + cell.column);
        }
        return indexes;
    }

    public static String toPatternString(List<LockPatternUtils.Cell> pattern) {
        return toString(toIndexes(pattern));
    }

    public static boolean isSamePattern(List<Integer> first, List<Integer> second) {
        return first.equals(second);
    }

    public static void savePattern(List<Integer> pattern) {
        UserStorageUtils.getDefaultPreferences().edit().putString(KEY_PATTERN, digest(toString(pattern))).apply();
    }

    /**
     * 与保存的手势一致
     */
    public static boolean isValidPattern(String pattern) {
        String saved = UserStorageUtils.getDefaultPreferences().getString(KEY_PATTERN, null);
        return saved != null && saved.equals(digest(pattern));
    }

    private static String toString(List<Integer> pattern) {
        StringBuilder builder = new StringBuilder();
        for (Integer index : pattern) {
            builder.append(index);
        }
        return builder.toString();
    }

    private static String digest(String pattern) {
        try {
            return HexUtils.toHex(MessageDigest.getInstance("SHA-256").digest(pattern.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
