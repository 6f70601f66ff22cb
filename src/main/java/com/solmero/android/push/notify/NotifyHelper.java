/*
 * Builds and shows a big-picture notification on the main thread: showNotification posts a task to
 * a main-looper handler, and that task creates a NormalBigPictureNotifyImpl from the given
 * arguments and calls show on it.
 */
package com.solmero.android.push.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmero.android.push.notify.bigpicture.NormalBigPictureNotifyImpl;

public class NotifyHelper {
    /**
     * Bound to the main looper when created, so posted tasks run on the main thread whichever
     * thread calls showNotification.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void showNotification(@NonNull final Context context, @Nullable final String title, @Nullable final String text,
                                 @DrawableRes @Nullable final int iconResId, @NonNull final String imageUrl, @Nullable final PendingIntent contentIntent) {
        // Posting means the call returns at once and the notification is built later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new NormalBigPictureNotifyImpl(context, title, text,
                        iconResId, imageUrl, contentIntent).show();
            }
        });

    }
}
