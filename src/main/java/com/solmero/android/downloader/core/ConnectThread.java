/*
 * Probes a download URL once with a GET request to learn the content length and whether the server
 * advertises byte ranges, then reports the outcome to its ConnectListener. DownloadTask runs it on
 * its executor before any data thread exists. The task uses the result to choose a multi-threaded
 * or a single-threaded download.
 */
package com.solmero.android.downloader.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 联接线程
 */
class ConnectThread implements Runnable {
    private final String url;
    private final ConnectListener listener;
    /**
     * Volatile because run sets it on an executor thread while pause and cancel read or clear it
     * from another thread.
     */
    private volatile boolean running;

    interface ConnectListener {
        void onConnectSuccess(boolean isSupportRange, int totalLength);

        void onConnectError(String e);
    }

    ConnectThread(String url, ConnectListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            running = true;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);//设置超时
            int responseCode = conn.getResponseCode();
            // getContentLength returns -1 when the response carries no length, and that value is
            // passed on unchanged as totalLength.
            int totalLength = conn.getContentLength();
            // Only 200 counts as success; any other code, 206 included, goes to onConnectError
            // with the code in the message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if ("bytes".equals(conn.getHeaderField("Accept-Ranges"))) {//支持断点续传的情况
                    listener.onConnectSuccess(true, totalLength);
                } else {//不支持断点续传的情况
                    listener.onConnectSuccess(false, totalLength);
                }
            } else {//response error
                listener.onConnectError("server ERROR:" + responseCode);
            }
            running = false;
        } catch (IOException e) {
            running = false;
            listener.onConnectError(e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    boolean isRunning() {
        return running;
    }

    void cancel() {
        running = false;
    }
}
