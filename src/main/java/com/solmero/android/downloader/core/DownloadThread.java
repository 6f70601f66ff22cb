package com.solmero.android.downloader.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：下载文件的一段（start到end，含end）写到文件的对应位置；
 * start和end都为0时不分段，从头下载整个文件
 */
class DownloadThread implements Runnable {
    private final String url;
    private final File targetFile;
    private final int threadIndex;
    private final long start;
    private final long end;
    private final DownloadListener listener;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean canceled;
    private volatile boolean aborted;

    interface DownloadListener {
        void onDownloadProgress(int threadIndex, int bytesRead);

        void onThreadComplete(int threadIndex);

        void onThreadError(int threadIndex, String errorMsg);

        void onThreadPaused(int threadIndex);

        void onThreadCanceled(int threadIndex);
    }

    DownloadThread(String url, File targetFile, int threadIndex, long start, long end, DownloadListener listener) {
        this.url = url;
        this.targetFile = targetFile;
        this.threadIndex = threadIndex;
        this.start = start;
        this.end = end;
        this.listener = listener;
    }

    @Override
    public void run() {
        running = true;
        boolean single = start == 0 && end == 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (!single) {
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            }
            int responseCode = conn.getResponseCode();
            if (responseCode != (single ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL)) {
                finish("server ERROR:" + responseCode);
                return;
            }
            File parent = targetFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream();
                 RandomAccessFile raf = new RandomAccessFile(targetFile, "rw")) {
                if (single) {
                    raf.setLength(0);
                } else {
                    raf.seek(start);
                }
                byte[] buffer = new byte[8192];
                int len;
                while (!paused && !canceled && !aborted && (len = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    listener.onDownloadProgress(threadIndex, len);
                }
            }
            finish(null);
        } catch (IOException e) {
            finish(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 按结束的原因回调：暂停、取消、中止或出错，否则为完成
     */
    private void finish(String error) {
        running = false;
        if (paused) {
            listener.onThreadPaused(threadIndex);
        } else if (canceled) {
            listener.onThreadCanceled(threadIndex);
        } else if (aborted) {
            listener.onThreadError(threadIndex, "aborted");
        } else if (error != null) {
            listener.onThreadError(threadIndex, error);
        } else {
            listener.onThreadComplete(threadIndex);
        }
    }

    boolean isRunning() {
        return running;
    }

    void pause() {
        paused = true;
    }

    void cancel() {
        canceled = true;
    }

    /**
     * 其它线程出错时中止本线程
     */
    void abort() {
        aborted = true;
    }
}
