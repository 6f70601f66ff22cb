/*
 * Shows a notification whose expanded form displays a picture downloaded from imageUrl. On API 16
 * and above Glide loads the image asynchronously as a bitmap, and the listener sets the style and
 * posts the notification whether the load succeeds or fails. Below API 16 it posts at once without
 * a picture. Every path posts under the same tag and id, so each new notification from this class
 * replaces the previous one.
 */
package com.solmero.android.push.notify.bigpicture;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class NormalBigPictureNotifyImpl extends BigPictureNotify {

    public NormalBigPictureNotifyImpl(@NonNull Context context, @Nullable String title, @Nullable String text,
                                      @DrawableRes @Nullable int iconResId, @NonNull String imageUrl, @Nullable PendingIntent contentIntent) {
        super(context, title, text, iconResId, imageUrl, contentIntent);
    }

    @Override
    public void show() {
        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title)
                .setSummaryText(text);
        // Screen width in pixels, used for both sides of the requested bitmap; on a
        // 1080-pixel-wide screen Glide is asked for 1080 by 1080.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide. The notification is
                            // posted without a picture when the image fails to load.
                            builder.setStyle(style);
                            notificationManager.notify(
                                    "com.solmero.android.notify.bigpicture",
                                    1000000001, builder.build());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            style.bigPicture(bitmap);
                            builder.setStyle(style);
                            notificationManager.notify(
                                    "com.solmero.android.notify.bigpicture",
                                    1000000001, builder.build());
                            // Returning true tells Glide the result has been handled, so the
                            // bitmap is not passed on to the target.
                            return true;
                        }
                    })
                    .into(maxWidth, maxWidth);
        }else {
            // Below API 16 no image is fetched; the expanded view carries only the big title and
            // summary text.
            builder.setStyle(style);
            notificationManager.notify(
                    "com.solmero.android.notify.bigpicture",
                    1000000001, builder.build());
        }
    }
}
