package com.solmero.android.drprotection.utils;

import com.solmero.android.common.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 手势的格子；以及旧版应用（lender）保存的手势：files/gesture.key 中手势格子序列的SHA-1
 */
public class LockPatternUtils {
    private static LockPatternUtils instance;
    private final File patternFile;

    private LockPatternUtils() {
        patternFile = new File(AppContext.getContext().getFilesDir(), "gesture.key");
    }

    public static synchronized LockPatternUtils getInstance() {
        if (instance == null) {
            instance = new LockPatternUtils();
        }
        return instance;
    }

    public boolean isPatternSet() {
        return patternFile.length() > 0;
    }

    public boolean verifyPattern(List<Cell> pattern) throws IOException, NoSuchAlgorithmException {
        byte[] saved = new byte[(int) patternFile.length()];
        try (InputStream in = new FileInputStream(patternFile)) {
            int read = 0;
            while (read < saved.length) {
                int n = in.read(saved, read, saved.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = (byte) (pattern.get(i).row * 3 + pattern.get(i).column);
        }
        return Arrays.equals(saved, MessageDigest.getInstance("SHA-1").digest(cells));
    }

    /**
     * 3x3手势格子中的一格
     */
    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 3 + column;
        }
    }
}
