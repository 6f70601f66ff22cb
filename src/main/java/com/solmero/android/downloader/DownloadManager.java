/*
 * Gives an app a single entry point to the download service. The first getInstance call starts
 * DownloadService. download sends an entity with ACTION_START through startService, and observer
 * registration is passed on to the shared DownloadObservable. Start requests are throttled by the
 * configured progress interval, so rapid repeated calls are dropped without notice.
 */
package com.solmero.android.downloader;

import android.content.Context;
import android.content.Intent;

import com.solmero.android.downloader.core.DownloadService;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.observer.DownloadObservable;
import com.solmero.android.downloader.observer.DownloadObserver;

public class DownloadManager {
    private final Context context;
    private static DownloadManager instance;
    private long lastRequestTime = 0;

    /**
     * Starting the service here runs its onCreate, which restores saved tasks, even if no download
     * is ever requested.
     */
    private DownloadManager(Context context) {
        this.context = context;
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }


    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void download(final DownloadEntity entity) {
        if (!canSendRequest()) return;
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.KEY_DOWNLOAD_ENTITY, entity);
        intent.putExtra(DownloadService.KEY_DOWNLOAD_ACTION, DownloadService.ACTION_START);
        context.startService(intent);
    }

    /**
     * A request passes only if more than progressInterval ms have passed since the last accepted
     * one. With 500 ms and an accepted call at 1000, a call at 1400 is dropped and one at 1501
     * passes; dropped calls do not move lastRequestTime.
     */
    private boolean canSendRequest() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime > Config.getInstance().getProgressInterval()) {
            lastRequestTime = currentTime;
            return true;
        }
        return false;
    }

    public void addObserver(DownloadObserver observer) {
        DownloadObservable.getInstance(context).addObserver(observer);
    }

    public void removeObserver(DownloadObserver observer) {
        DownloadObservable.getInstance(context).deleteObserver(observer);
    }

}
