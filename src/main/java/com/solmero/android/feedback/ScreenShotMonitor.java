/*
 * Detects new screenshots by reading the newest row of a media content URI whenever the inner
 * observer reports a change on the main thread. It keeps the row only if it was taken after this
 * monitor was built, within the last 10 seconds, and its lowercased path contains a screenshot
 * keyword. It drops paths already reported by any instance, through a shared bounded list. It then
 * passes the path to the listener set in the constructor, which opens the popup.
 */
package com.solmero.android.feedback;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solmero.android.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to new screenshot event.
 */
public class ScreenShotMonitor {

    /**
     * Used below API 16, where width and height are not queried; the size is then decoded from the
     * file instead.
     */
    private static final String[] PROJECTION_SHORT = {"_data", "datetaken"};
    private static final String[] PROJECTION_FULL =
        new String[] {"_data", "datetaken", "width", "height"};
    /**
     * Matched as substrings of the lowercased path, so "Pictures/Screenshots/Screenshot_1.png"
     * matches "screenshot".
     */
    private static final String[] SCREENSHOT_KEYWORDS = new String[] {
        // Match "screenshot".
        "screenshot", "screen_shot", "screen-shot", "screen shot",
        // Match "screencapture".
        "screencapture", "screen_capture", "screen-capture", "screen capture",
        // Abbreviation of "screencapture".
        "screencap", "screen_cap", "screen-cap", "screen cap"};
    /**
     * Static, so it is shared by every monitor in the process; a path reported through one monitor
     * is skipped by all others.
     */
    private static final List<String> reportedPaths = new ArrayList<>();
    // delay before the popup is hidden
    static int delayMillis = 6000;
    private static int retryLimit = 2;
    Activity activity;
    ScreenShotPopupWindow popupWindow;
    Handler handler;
    /**
     * Wall-clock time at construction; media dated earlier is rejected by isScreenshot.
     */
    private long startTime;
    private OnScreenShotListener listener;

    public ScreenShotMonitor(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        startTime = System.currentTimeMillis();
        listener = new ScreenShotMonitorListener(this);
    }

    private void queryLatestMedia(Uri uri) {
        Cursor cursor = null;

        // Any exception is printed and swallowed, so a failed query or column read reports
        // nothing; the finally block closes the cursor on every path.
        try {
            // Sorted newest first; only the first row is read.
            cursor = activity.getContentResolver().query(
                    uri,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            ? PROJECTION_FULL
                            : PROJECTION_SHORT,
                    null, null, "date_added desc");
            if (cursor == null) {
                Log.error("ScreenShotManager", "Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                Log.debug("ScreenShotManager", "Cursor no data.");
                return;
            }
            int indexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int indexDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            // -1 matches what getColumnIndex returns for a missing column, so below API 16 the
            // else branch reads the size from the file.
            int indexWidth = -1;
            int indexHeight = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexWidth = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                indexHeight = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            }
            String path = cursor.getString(indexData);
            long dateTaken = cursor.getLong(indexDate);
            int width = -1;
            int height = -1;
            if (indexWidth >= 0 && indexHeight >= 0) {
                width = cursor.getInt(indexWidth);
                height = cursor.getInt(indexHeight);
            } else {
                Point size = readImageSize(path);
                width = size.x;
                height = size.y;
            }

            onScreenshotFound(path, dateTaken, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * With inJustDecodeBounds set, only the header is read and no pixel memory is allocated; if
     * decoding fails, BitmapFactory leaves outWidth and outHeight at -1.
     */
    private Point readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    private void onScreenshotFound(String path, long dateTaken, int width, int height) {
        if (isScreenshot(path, dateTaken)) {
            // New screenshot found.
            Log.debug(
                    "ScreenShotManager",
                    "ScreenShot: path = " + path + "; size = " + width + " * " + height
                            + "; date = " + dateTaken);
            // isAlreadyReported records the path as a side effect, so the first call for a path
            // returns false and later calls return true; it runs only after the time and keyword
            // checks pass.
            if (listener != null
                    && !isAlreadyReported(path)) {
                listener.onScreenShot(path);
            }
        } else {
            // Changed, but not screenshot.
            Log.warn(
                    "ScreenShotManager",
                    "Media content changed, but not screenshot: path = " + path
                            + "; size = " + width + " * " + height + "; date = " + dateTaken);
        }
    }

    private boolean isScreenshot(String path, long dateTaken) {
        // DATE_TAKEN is in epoch milliseconds, the same clock as currentTimeMillis; with startTime
        // 1000, dateTaken 5000 and now 16000, the gap is 11000 > 10000, so the row is rejected.
        if (dateTaken < startTime
                || System.currentTimeMillis() - dateTaken > 10000) {
            // Photos taken before the start time or more than 10 seconds ago are ignored.
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Makes "Screen_Shot" match the keyword "screen_shot".
        path = path.toLowerCase();
        for (String screenshotKeyword : SCREENSHOT_KEYWORDS) {
            if (path.contains(screenshotKeyword)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAlreadyReported(String path) {
        if (reportedPaths.contains(path)) {
            return true;
        }
        // Once 20 entries are stored, the five oldest are removed before adding, so the list never
        // exceeds 20: 20 entries become 15, and the new path makes 16.
        if (reportedPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                reportedPaths.remove(0);
            }
        }
        reportedPaths.add(path);
        return false;
    }

    public interface OnScreenShotListener {
        void onScreenShot(String path);
    }

    /**
     * Relays every change notification to the outer monitor, which queries the newest row of the
     * URI given here.
     */
    class MediaContentObserver extends ContentObserver {
        ScreenShotMonitor monitor;
        private Uri uri;

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            monitor.queryLatestMedia(uri);
        }

        protected MediaContentObserver(Uri uri) {
            // Main-looper Handler, so onChange is posted to the main thread.
            super(new Handler(Looper.getMainLooper()));
            this.uri = uri;
            monitor = ScreenShotMonitor.this;
        }
    }
}
