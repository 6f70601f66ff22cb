package com.solmero.android.downloader.observer;

import com.solmero.android.downloader.Config;
import com.solmero.android.downloader.db.DownloadEntity;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 下载状态的观察者：按实体的状态分发到对应的回调，子类按需重写
 */
public class DownloadObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof DownloadEntity)) {
            return;
        }
        DownloadEntity entity = (DownloadEntity) arg;
        onUpdate(entity);
        switch (entity.status) {
            case WAITING:
                onWaiting(entity);
                break;
            case CONNECTING:
                onStart(entity);
                break;
            case DOWNLOADING:
                onProgress(entity, entity.progress);
                break;
            case PAUSED:
                onPause(entity);
                break;
            case CANCELED:
                onCancel(entity);
                break;
            case ERROR:
                onError(entity, entity.error);
                break;
            case COMPLETED:
                File file = Config.getInstance().getDownloadFile(entity);
                entity.path = file.getPath();
                onComplete(entity, file);
                break;
            default:
                break;
        }
    }

    public void onUpdate(DownloadEntity entity) {
    }

    public void onWaiting(DownloadEntity entity) {
    }

    public void onStart(DownloadEntity entity) {
    }

    public void onProgress(DownloadEntity entity, int progress) {
    }

    public void onPause(DownloadEntity entity) {
    }

    public void onCancel(DownloadEntity entity) {
    }

    public void onError(DownloadEntity entity, DownloadEntity.Error error) {
    }

    public void onComplete(DownloadEntity entity, File file) {
    }
}
