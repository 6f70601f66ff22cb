/*
 * Shows one download notification per download id and keeps its builder, so later progress,
 * completion and error calls re-post the same notification with changes. showNotification must run
 * first for an id; the update methods do nothing when no builder is stored. Notification ids come
 * from a static counter and are remembered per download id in this instance. On Android O and
 * later a low-importance channel whose id is the download id is created if the system does not
 * already have it.
 */
package com.solmero.android.upgrade.controller;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.upgrade.R;

import java.util.HashMap;
import java.util.Map;

public class UpgradeNotification {
    private Context context;
    private NotificationManager notificationManager;
    private NotificationChannel channel;

    /**
     * A builder stays here from showNotification until cancelNotification or completeNotification
     * removes it.
     */
    private Map<String, NotificationCompat.Builder> builders = null;
    private Map<String, Integer> notificationIds = null;
    /**
     * Static, so ids stay distinct across instances; the first id handed out is 10011.
     */
    private static int baseNotificationId = 10010;

    /** 构造函数
     * @param context context
     */
    public UpgradeNotification(Context context) {
        this.context = context;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.builders = new HashMap<>();
        this.notificationIds = new HashMap<>();
    }

    /**
     * 显示正在下载的消息通知
     */
    @SuppressLint("NewApi")
    public void showNotification(DownloadEntity entity, String version) {
        // Repeated calls for the same download id are ignored.
        if (!builders.containsKey(entity.id)) {
            NotificationCompat.Builder builder = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, entity.id);

                // 8.0必须添加....
                channel = notificationManager.getNotificationChannel(entity.id);
                if (channel == null) {
                    // 名称可自定义?
                    channel = new NotificationChannel(entity.id, entity.name, NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                }
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            builder.setContentTitle(context.getString(R.string.drupgrade_notification_title))
                    .setContentText(context.getString(R.string.drupgrade_notification_desc) + version)
                    .setTicker(String.format(context.getString(R.string.drupgrade_notification_download_start), entity.name))
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setWhen(System.currentTimeMillis())
                    .setProgress(100, 0, true)
                    .setOngoing(true)
                    .setAutoCancel(false);
            notificationManager.notify(getNotificationId(entity.id), builder.build());

            builders.put(entity.id, builder);
        }
    }

    /**
     * 消息通知被删除
     *
     * @param downloadId 下载任务ID
     */
    public void cancelNotification(String downloadId) {
        try {
            // An id never seen before gets a freshly allocated notification id, so the cancel then
            // matches nothing.
            notificationManager.cancel(getNotificationId(downloadId));
            this.builders.remove(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载完成
     * @param downloadId 下载任务ID
     * @param fileName 完成的文件
     */
    public void completeNotification(String downloadId, String fileName) {
        NotificationCompat.Builder builder = this.builders.get(downloadId);

        if (null != builder) {
            builder.setTicker(String.format(context.getString(R.string.drupgrade_notification_download_complete), fileName));
            // The notification stays visible but is no longer ongoing; removing the builder
            // afterwards makes later progress updates for this id do nothing.
            builder.setOngoing(false);
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            notificationManager.notify(getNotificationId(downloadId), builder.build());
        }

        this.builders.remove(downloadId);
    }

    /**
     * 下载出错
     *
     * @param downloadId 下载任务ID
     */
    public void showErrorNotification(String downloadId) {
        // Unlike completion, the builder is kept.
        NotificationCompat.Builder builder = this.builders.get(downloadId);

        if (null != builder) {
            builder.setTicker(context.getString(R.string.drupgrade_notification_download_error));
            builder.setOngoing(false);
            notificationManager.notify(getNotificationId(downloadId), builder.build());
        }
    }

    /**
     * 更新进度
     *
     * @param downloadId 任务ID
     * @param progress 下载进度
     */
    public void updateProgress(String downloadId, int progress) {
        NotificationCompat.Builder builder = builders.get(downloadId);

        if (null != builder) {
            // Switches to a determinate bar, reading progress as a value out of 100.
            builder.setProgress(100, progress, false);
            builder.setOngoing(true);
            notificationManager.notify(getNotificationId(downloadId), builder.build());
        }
    }

    /**
     * 根据下载ID获取通知ID
     * @param downloadId downloadId
     * @return 通知ID
     */
    @SuppressWarnings("WeakerAccess")
    public int getNotificationId(String downloadId) {
        // Ids are handed out on first request, e.g. "a" gets 10011, "b" 10012 and "a" again 10011;
        // the counter is static but the map is per instance, so a new instance gives a known
        // download a new id.
        if (this.notificationIds.containsKey(downloadId)) {
            return this.notificationIds.get(downloadId);
        } else {
            baseNotificationId++;
            this.notificationIds.put(downloadId, baseNotificationId);
            return baseNotificationId;
        }
    }
}
