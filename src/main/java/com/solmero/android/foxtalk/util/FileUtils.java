/*
 * Picks a cache directory and creates files for image capture. getCacheDirectory prefers external
 * cache when it exists and is both readable and writable, falling back to internal cache.
 * createCaptureFile always uses internal cache under capture/, and getCaptureUri wraps that file
 * in a FileProvider content Uri whose authority is the package name plus ".drchat.fileprovider".
 */
package com.solmero.android.foxtalk.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * File utilities.
 */
@SuppressWarnings({"CheckStyle", "PMD"})
public class FileUtils {

    /**
     * Get the cache directory of the application.
     *
     * @param context An instance of Context.
     * @return The cache directory.
     */
    public static File getCacheDirectory(Context context) {
        File externalCacheDir = context.getExternalCacheDir();

        // getExternalCacheDir returns null when shared storage is unavailable, which also sends
        // this to the internal cache.
        if (externalCacheDir != null && externalCacheDir.canWrite() && externalCacheDir.canRead()) {
            return externalCacheDir;
        }

        return context.getCacheDir();
    }

    public static File createCaptureFile(Context context, String name) throws IOException {
        File cacheDirectory = new File(context.getCacheDir(), "capture/");
        cacheDirectory.mkdirs();
        File cacheFile = new File(cacheDirectory, name);
        // An existing file of the same name is reused as is, so earlier capture data stays until
        // the caller overwrites it.
        if (!cacheFile.exists()) {
            cacheFile.createNewFile();
        }

        return cacheFile;
    }

    public static Uri getCaptureUri(Context context, String name) throws IOException {
        // FileProvider throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths cover the capture directory.
        Uri imageUri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".drchat.fileprovider",
                createCaptureFile(context, name));

        return imageUri;
    }
}
