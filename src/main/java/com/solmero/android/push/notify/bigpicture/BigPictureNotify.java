/*
 * Holds the state shared by big-picture notifications. The constructor stores its arguments,
 * prepares a NotificationCompat builder with title, text, small icon, default sound, vibration and
 * lights, auto-cancel and the tap intent, and gets a notification manager for the context.
 * Subclasses implement show by adding a style to builder and posting the built notification
 * through notificationManager.
 */
package com.solmero.android.push.notify.bigpicture;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.solmero.android.push.notify.Notify;

public abstract class BigPictureNotify implements Notify {
    /**
     * Package-private, so subclasses in this package read these fields directly when they build
     * the style.
     */
    String title, text;
    @DrawableRes
    int iconResId;
    String imageUrl;
    PendingIntent contentIntent;
    Context context;

    /**
     * Already holds every common setting once the constructor ends; a subclass only needs to add a
     * style before calling build.
     */
    NotificationCompat.Builder builder;
    NotificationManagerCompat notificationManager;

    public BigPictureNotify(@NonNull Context context, @Nullable String title, @Nullable String text,
                            @DrawableRes @Nullable int iconResId, @NonNull String imageUrl, @Nullable PendingIntent contentIntent) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.iconResId = iconResId;
        this.imageUrl = imageUrl;
        this.contentIntent = contentIntent;

        builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        notificationManager = NotificationManagerCompat.from(context);
    }

}
