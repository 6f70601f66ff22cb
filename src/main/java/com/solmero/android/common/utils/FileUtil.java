/*
 * Utility methods for files: readAsset reads a whole asset into a UTF-8 string, and copyFile
 * copies one file path to another using buffered streams. Both report failure instead of throwing:
 * readAsset returns an empty string, and copyFile returns false. Both close their streams through
 * closeQuietly, which logs close errors rather than passing them on.
 */
package com.solmero.android.common.utils;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    public static String readAsset(Resources res, String fname) {
        InputStream is = null;
        try {
            is = res.getAssets().open(fname);
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        // Reached only after an IOException, so callers cannot tell a failed read from an empty
        // asset.
        return "";
    }

    public static boolean copyFile(String src, String dst) {
        // Null or empty paths return false before any stream is opened.
        if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dst)) {
            return false;
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Copies in 64 KiB chunks; read returns -1 at end of file.
            byte[] buffer = new byte[0x10000];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            // Closing here flushes the buffered output inside the try, so a failed final write is
            // caught and gives false instead of true.
            out.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out, in);
        }

        return false;
    }

    /**
     * Closes the arguments in the order given and skips nulls; a failing close is logged and the
     * loop goes on to the next one.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }

        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    Log.logException(e);
                }
            }
        }
    }
}
