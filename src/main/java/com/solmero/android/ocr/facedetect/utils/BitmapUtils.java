/*
 * Writes bitmaps to JPEG files, either directly or on a background AsyncTask that reports to
 * callbacks. saveBitmap compresses into a file stream, returns the compress result and closes the
 * stream in every case. CompressTask calls it in the background and passes the saved path, or
 * null, to notifyResult on the main thread, which picks the success or error callback. The task
 * holds the bitmap only weakly, so a bitmap collected before the task runs is reported as a
 * failure.
 */
package com.solmero.android.ocr.facedetect.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.ocr.facedetect.func.Action1;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapUtils {

    public static boolean saveBitmap(@NonNull Bitmap src, @NonNull String dest, int quality) {
        // A recycled bitmap is rejected with an unchecked exception instead of a false return
        // value.
        if (src.isRecycled()) {
            throw new RuntimeException("bitmap has been recycled");
        }
        File destFile = new File(dest);
        boolean ret = false;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(destFile);
            // The result is compress's own success flag; an exception while opening or writing the
            // file is printed and leaves ret false.
            ret = src.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the stream is closed even when compress threw.
            closeQuietly(stream);
        }
        return ret;
    }

    static class CompressTask extends AsyncTask<Void, Void, String> {
        /**
         * Held weakly so the pending task does not keep the bitmap alive.
         */
        private WeakReference<Bitmap> bitmapRef;
        private String path;
        private int quality;
        private Action1<String> successCallback;
        private Action1<Throwable> errorCallback;

        CompressTask() {
        }

        CompressTask(Bitmap bitmap, String path, int quality, Action1<String> successCallback,
                     Action1<Throwable> errorCallback) {
            this.bitmapRef = new WeakReference<>(bitmap);
            this.path = path;
            this.quality = quality;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return compressInBackground(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            notifyResult(s);
        }

        protected String compressInBackground(Void... voids) {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap == null) {
                return null;
            }
            // Only a successful save yields the path; null stands for every failure.
            if (saveBitmap(bitmap, path, quality)) {
                return path;
            } else {
                return null;
            }
        }

        protected void notifyResult(String savedPath) {
            // Both callbacks are called without a null check, so the constructor that takes
            // callbacks must receive both.
            if (!TextUtils.isEmpty(savedPath)) {
                successCallback.call(savedPath);
            } else {
                errorCallback.call(new Throwable("compress failed"));
            }
        }
    }

    /**
     * Null entries are skipped and close failures are only printed, so closing never changes the
     * save result.
     */
    private static void closeQuietly(Closeable... closeables) {
        if (closeables == null || closeables.length <= 0) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
