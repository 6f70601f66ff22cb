/*
 * Writes a byte array to a file, either synchronously with writeBytes or asynchronously through
 * BytesToFileTask. writeBytesAsync builds the task and executes it. The task's background step
 * calls writeBytes and turns an IOException into a null result. onPostExecute, on the main thread,
 * then hands the path to the success callback or an error naming the path to the error callback,
 * and each callback may be null.
 */
package com.solmero.android.ocr.facedetect.utils;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.ocr.facedetect.func.Action1;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IoUtils {
    /**
     * AsyncTask.execute must be called on the main thread, and the callbacks then run there
     * through onPostExecute.
     */
    public static void writeBytesAsync(byte[] bytes, String dest, Action1<String> successCallback, Action1<Throwable> errorCallback) {
        BytesToFileTask task = new BytesToFileTask(bytes, dest, successCallback, errorCallback);
        task.execute();
    }

    /**
     * Returns dest unchanged on success; an IOException from opening, writing or closing reaches
     * the caller after the finally block.
     */
    public static String writeBytes(byte[] bytes, String dest) throws IOException{
        File destFile = new File(dest);
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destFile);
            outputStream = new BufferedOutputStream(fileOutputStream);
            outputStream.write(bytes);
            outputStream.flush();
            // Closing inside the try lets a failure while flushing the buffer surface as an
            // IOException; the finally block covers paths where an earlier step threw.
            outputStream.close();
        } finally {
            // The buffered stream is closed first, so its data goes to the file stream before that
            // stream is closed.
            closeQuietly(outputStream, fileOutputStream);
        }
        return dest;
    }

    static class BytesToFileTask extends AsyncTask<Void, Void, String> {
        private byte[] bytes;
        private String path;
        private Action1<String> successCallback;
        private Action1<Throwable> errorCallback;

        @Override
        protected String doInBackground(Void... voids) {
            return writeInBackground(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            notifyResult(s);
        }

        public BytesToFileTask(@NonNull byte[] bytes, @NonNull String path, Action1<String> successCallback, Action1<Throwable> errorCallback) {
            this.bytes = bytes;
            this.path = path;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        protected String writeInBackground(Void... voids) {
            try {
                // Success returns the path, which notifyResult treats as the success signal.
                return writeBytes(bytes, path);
            } catch (IOException e) {
                // failure is reported through a null result
            }
            return null;
        }

        protected void notifyResult(String savedPath) {
            if (!TextUtils.isEmpty(savedPath) && successCallback != null) {
                successCallback.call(savedPath);
            } else if (errorCallback != null) {
                // The message carries only the target path; the IOException from writeBytes is not
                // attached.
                errorCallback.call(new Throwable(String.format("write bytes array to file \"%s\" failed", path)));
            }
        }
    }

    /**
     * Null entries are skipped and close failures are printed, so cleanup never replaces an
     * exception thrown from the try.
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
