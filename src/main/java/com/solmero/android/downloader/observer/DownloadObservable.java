package com.solmero.android.downloader.observer;

import android.content.Context;

import com.solmero.android.downloader.db.DownloadDao;
import com.solmero.android.downloader.db.DownloadEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;

/**
 * 所有下载实体的登记处：状态变化时保存到本地数据库并通知观察者
 */
public class DownloadObservable extends Observable {
    private static DownloadObservable instance;
    private final Context context;
    private final LinkedHashMap<String, DownloadEntity> entities = new LinkedHashMap<>();

    private DownloadObservable(Context context) {
        this.context = context;
    }

    public static synchronized DownloadObservable getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadObservable(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 登记实体的新状态，保存并通知所有观察者
     */
    public void update(DownloadEntity entity) {
        put(entity.id, entity);
        DownloadDao.getInstance(context).update(entity);
        setChanged();
        notifyObservers(entity);
    }

    public synchronized void put(String id, DownloadEntity entity) {
        entities.put(id, entity);
    }

    public synchronized boolean contains(String id) {
        return entities.containsKey(id);
    }

    public synchronized DownloadEntity get(String id) {
        return entities.get(id);
    }

    public synchronized ArrayList<DownloadEntity> getAll() {
        return new ArrayList<>(entities.values());
    }
}
