/*
 * Static helpers that a web page host uses to dial, text, open links, save images and build JSON
 * and intents. saveImage runs in stages: Glide downloads the image to its own cache file, the file
 * is copied into the public Downloads folder, it is compressed, and then the media store is told
 * about it. The JSON builders return an empty string instead of throwing when building fails.
 */
package com.solmero.android.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solmero.android.common.utils.BitmapUtils;
import com.solmero.android.common.utils.FileUtil;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewUtils {

    public static void callPhone(Context context, String number) {
        // The string is parsed as a URI exactly as given, with no scheme added, so the caller
        // passes the full call URI.
        Uri uri = Uri.parse(number);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        // Without the CALL_PHONE permission the call is dropped silently, with no request for the
        // permission and no error.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }

    public static void sendSms(Context context, String number) {
        Uri uri = Uri.parse(number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(intent);
    }

    /**
     * 在浏览器打开链接
     */
    public static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when the context is not an activity, because starting an activity from such a
            // context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    public static void saveImage(final Context context, final String url) {
        Glide.with(context)
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        // The permission is checked only after the download has finished, so
                        // without it the file stays in Glide's cache and nothing is copied.
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            Log.error("Web", "Please check WRITE EXTERNAL STORAGE PERMISSION first!");
                            return;
                        }
                        // The name is the MD5 of the URL, so saving the same URL again replaces
                        // the same file. A URL containing ".png" anywhere, for example
                        // "a.png?w=1", gets a .png extension, and every other URL gets .jpg.
                        String fileName = MD5Utils.md5(url) + ".jpg";
                        if (url.contains(".png")) {
                            fileName = MD5Utils.md5(url) + ".png";
                        }
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                        // Compression and the gallery refresh happen only when the copy succeeds.
                        if (FileUtil.copyFile(resource.getPath(), file.getPath())) {
                            BitmapUtils.compressImage(file.getPath(), 1024.0f);
                            //通知系统相册刷新
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                try {
                                    // If the insert fails the method returns before the scan
                                    // broadcast is sent.
                                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(file));
                                context.sendBroadcast(intent);
                            } else {
                                // On KitKat and later the file is scanned directly through a media
                                // scanner connection instead of by broadcast.
                                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.debug("Web", "scan completed!");
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Log.error("Web", e.toString());
                    }
                });
    }

    /**
     * build ShareJson
     *
     * @param nativeflag 来自于native标记
     */
    public static String buildShareJson(String title, String des, String link, String iconUrl, boolean nativeflag) {
        try {
            JSONObject shareJSON = new JSONObject();
            // putOpt skips null values, so a null title, description, link or icon URL leaves its
            // key out of the JSON.
            shareJSON.putOpt("title", title);
            shareJSON.putOpt("des", des);
            shareJSON.putOpt("link", link);
            shareJSON.putOpt("iconUrl", iconUrl);
            // src marks whether the share came from native code or from the page.
            shareJSON.putOpt("src", nativeflag ? "native" : "h5");
            return shareJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * build platform json
     *
     * @return json of platform
     */
    public static String buildPlatformJson(String platform, String status) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.putOpt("platform", platform);
            resultJson.putOpt("status", status);
            return resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Intent buildTrackIntent(String actionType, String extra, String url) {
        // The pageId extra is always "drweb", whatever page sent the event.
        Intent track = new Intent("com.solmero.android.action.DRA_TRACK");
        track.putExtra("eventType", actionType);
        track.putExtra("data", extra);
        track.putExtra("uri", url);
        track.putExtra("pageId", "drweb");
        return track;
    }
}
