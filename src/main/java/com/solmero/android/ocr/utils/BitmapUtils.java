/*
 * Static helpers that save a bitmap as a quality-90 JPEG, either directly or on a background task.
 * They also decode images from a file path, a byte array or a content URI. Each decoder treats a
 * `maxPixel` of zero or less as "decode at full size". Otherwise it makes a bounds-only pass
 * first, then feeds the measured size into `calculateInSampleSize` for the real decode. Streams
 * are always closed through `closeQuietly`, which prints `IOException`s instead of throwing them.
 */
package com.solmero.android.ocr.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.ocr.func.Action1;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapUtils {

    public static boolean save(@NonNull Bitmap bitmap, @NonNull String filePath) {
        // A recycled bitmap is rejected before the file is opened, so no empty file is created.
        if (bitmap.isRecycled()) {
            throw new RuntimeException("bitmap has been recycled");
        }
        File f = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // The return value is `compress`'s own result. Any exception yields false, and the
            // stream is closed in `finally` in every case.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * `AsyncTask.execute` has to be called from the main thread; both callbacks are then delivered
     * on the main thread too.
     */
    public static void compressAsync(@NonNull Bitmap source, @NonNull String targetPath, @NonNull Action1<String> onSuccess, @NonNull Action1<Throwable> onError) {
        CompressTask compressTask = new CompressTask(source, targetPath, onSuccess, onError);
        compressTask.execute();
    }

    public static Bitmap decodeFile(@NonNull String path, int maxPixel) {
        // An empty path, a missing file or a directory returns null rather than throwing.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File f = new File(path);
        if (!f.exists()
                || f.isDirectory()) {
            return null;
        }

        if (maxPixel <= 0) {
            return BitmapFactory.decodeFile(path);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With `inJustDecodeBounds` set, only `outWidth` and `outHeight` are filled in and no
        // pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxPixel);

        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBytes(@NonNull byte[] bytes, int maxPixel) {
        if (maxPixel <= 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxPixel);

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
    }

    public static Bitmap decodeUri(@NonNull ContentResolver cr, @NonNull Uri uri, int maxPixel) throws FileNotFoundException {
        if (maxPixel <= 0) {
            // `FileNotFoundException` from `openInputStream` propagates to the caller.
            InputStream is = cr.openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(is);
            closeQuietly(is);
            return result;
        } else {
            InputStream is = cr.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            closeQuietly(is);

            is = cr.openInputStream(uri);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxPixel);
            Bitmap result = BitmapFactory.decodeStream(is, null, options);
            closeQuietly(is);

            return result;
        }
    }

    /**
     * Doubling continues only while both halved sides still reach `maxPixel`, so the shorter side
     * stays at or above `maxPixel`. For 4000×3000 with `maxPixel` 1000, halves are 2000 and 1500:
     * 1 becomes 2, then 750 < 1000 stops it, giving 2 and an image of 2000×1500. For 2000×500, the
     * value stays 1, because 250 < 1000.
     */
    public static int calculateInSampleSize(int width, int height, int maxPixel) {
        int inSampleSize = 1;
        if (height > maxPixel || width > maxPixel) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= maxPixel
                    && (halfWidth / inSampleSize) >= maxPixel) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static void closeQuietly(Closeable... closeables) {
        // Null entries are skipped, and a failure to close one stream does not stop the rest from
        // being closed.
        if (closeables != null && closeables.length > 0) {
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

    static class CompressTask extends AsyncTask<Void, Void, String> {

        /**
         * A weak reference keeps the task from holding the bitmap alive. If the bitmap is
         * collected before the background step runs, the task reports failure.
         */
        private WeakReference<Bitmap> bitmapRef;
        private String filePath;
        private Action1<String> successCallback;
        private Action1<Throwable> errorCallback;

        public CompressTask(@NonNull Bitmap bitmap, @NonNull String filePath, @NonNull Action1<String> successCallback, @NonNull Action1<Throwable> errorCallback) {
            super();
            this.bitmapRef = new WeakReference<>(bitmap);
            this.filePath = filePath;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap == null) {
                return null;
            }

            return save(bitmap, filePath) ? filePath : null;
        }

        @Override
        protected void onPostExecute(String realFilePath) {
            // Both a null result (a lost bitmap or a failed save) and an empty one go to the error
            // callback with the same message.
            if (!TextUtils.isEmpty(realFilePath)) {
                successCallback.call(realFilePath);
            } else {
                errorCallback.call(new Throwable("compress failed"));
            }
        }
    }
}
