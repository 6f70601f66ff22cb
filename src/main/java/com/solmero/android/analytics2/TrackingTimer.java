/*
 * Queues analytics events and uploads them in batches, only in the app's main process. The
 * constructor starts a worker thread with its own Looper, which sets up DBFlow and DRADatabase,
 * then sets ready and schedules the first upload tick after sessionTimeout; each tick reschedules
 * the next. Before ready, track re-posts itself on the main thread every 100 ms, and after that it
 * hands work to the worker. An upload marks its batch with one timestamp and posts it as a JSON
 * array; the callback then deletes or unlocks the events of that timestamp on the worker thread.
 */
package com.solmero.android.analytics2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.Log;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Timer for collecting events.
 */

class TrackingTimer {
    /**
     * Whether tracking runs in this process.
     */
    private boolean enabled;

    /**
     * volatile because it is written on the worker thread and read by track on other threads; it
     * is set after workerHandler, so seeing true also means runOnWorker has a handler to post to.
     */
    private volatile boolean ready;

    /**
     * The handler associated with UI Thread.
     */
    private Handler mainHandler;
    /**
     * The handler associated with Worker Thread.
     */
    private Handler workerHandler;

    /**
     * Created lazily by getClient.
     */
    private OkHttpClient client;
    /** analytics post url. */
    private final String url = AnalyticsConfig.appKey;
    /**
     * One builder serves every upload: the URL is set once in the constructor, and the User-Agent
     * header and the body are replaced on each upload.
     */
    private Request.Builder requestBuilder;
    private MediaType jsonMediaType;

    TrackingTimer(final Context context) {
        Log.debug("DRA", "init Tracking Timer.");

        // 只在主进程统计
        enabled = isMainProcess();
        // Outside the main process no handler or thread is created, and track returns at once.
        if (!enabled) {
            return;
        }

        mainHandler = new Handler(Looper.getMainLooper());


        // 启动Worker Thread
        new Thread(() -> runWorkerLoop(context)).start();

        // 缓存HTTP请求封装对象
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        jsonMediaType = MediaType.parse("application/json");
    }

    private void runWorkerLoop(final Context context) {
        Log.debug("DRA", "start Tracking Timer looper.");
        // prepare must run before new Handler() below, which binds to this thread's looper.
        Looper.prepare();
        // init database
        try {
            FlowManager.init(context.getApplicationContext());
        } catch (Exception e) {
            Log.debug("DRA", "tracking error: ", e);
            return;
        }
        if (AppContext.isDebug()) {
            FlowLog.setMinimumLoggingLevel(FlowLog.Level.I);
        } else {
            FlowLog.setMinimumLoggingLevel(FlowLog.Level.WTF);
        }

        try {
            // A failure here is only logged, and the worker goes on to start.
            DRADatabase.initDatabase();
        } catch (Exception e) {
            Log.debug("DRA", "tracking error: ", e);
        }

        // init worker handler
        workerHandler = new Handler();
        // Set only after workerHandler exists; see the field comment.
        ready = true;
        workerHandler.postDelayed(() -> onStartupTick(), AnalyticsConfig.sessionTimeout);

        // Blocks for the life of the thread, running the tasks posted to workerHandler.
        Looper.loop();
    }

    private void onStartupTick() {
        scheduleUpload();
    }

    void track(final Event event, boolean upload) {
        if (!enabled) {
            return;
        }

        // Until the worker is ready, the event is retried through trackDelayed on the main thread
        // after 100 ms.
        if (ready) {
            runOnWorker(() -> persistOrSend(upload, event));
        }
        else {
            mainHandler.postDelayed(() -> trackDelayed(event, upload), 100);
        }

    }

    private void persistOrSend(boolean upload, Event event) {
        // An immediate upload first stores the event as locked, through uploadEvents with lock
        // set; otherwise it waits in the database for the next batch.
        if (upload) {
            uploadEvents(Arrays.asList(event), System.currentTimeMillis(), true);
        } else {
            DRADatabase.addEvent(event);
        }
    }

    private void trackDelayed(Event event, boolean upload) {
        track(event, upload);
    }

    /**
     * Uploads pending events and schedules the next upload action.
     */
    void scheduleUpload() {
        AnalyticsConfig.updateLastLocation();

        runOnWorker(() -> loadPendingEvents());
        // Each tick posts the next, so uploads repeat every sessionTimeout milliseconds on the
        // worker thread.
        workerHandler.postDelayed(() -> onPeriodicTick(), AnalyticsConfig.sessionTimeout);
    }

    private void loadPendingEvents() {
        long timestamp = System.currentTimeMillis();
        // The same timestamp later identifies this batch when it is deleted or unlocked.
        List<Event> lockedEvents = DRADatabase.lockEvents(timestamp);
        if (lockedEvents != null && lockedEvents.size() > 0) {
            uploadEvents(lockedEvents, timestamp, false);
        }
    }

    private void onPeriodicTick() {
        scheduleUpload();
    }

    void uploadEvents(List<Event> events, final long timestamp, boolean lock) {
        // lock events
        if (lock) {
            for (Event event : events) {
                event.locked = true;
                event.lockId = timestamp;
                DRADatabase.addEvent(event);
            }
        }

        // try upload.
        Log.debug("DRA", "post events [" + events.size() + "]");
        requestBuilder.header("User-Agent", AnalyticsConfig.userAgent);
        requestBuilder.post(buildRequestBody(events, timestamp));
        final long startTime = System.currentTimeMillis();

        getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.debug("DRA", String.format("Upload: network performance: %1$sms", System.currentTimeMillis() - startTime));
                // The body is only closed, to free the connection, since only the status code is
                // used.
                response.body().close();
                // On a 2xx status the uploaded batch is deleted on the worker thread.
                if (response.isSuccessful()) {
                    Log.debug("DRA", "upload success");
                    // 上传成功， 删除本地数据
                    runOnWorker(() -> deleteUploaded(timestamp));
                }
                else {
                    handleFailure(false);
                }
            }

            // A network failure unlocks the batch so its events stay in the database, while a
            // non-success HTTP status deletes it.
            void handleFailure(boolean unlock) {
                Log.debug("DRA", "upload failed");
                if (unlock) {
                    // 重置锁定的数据
                    runOnWorker(() -> unlockEvents(timestamp));
                } else {
                    runOnWorker(() -> deleteOnFailure(timestamp));
                }
            }

            private void unlockEvents(final long lockedTimestamp) {
                DRADatabase.unlockEvents(lockedTimestamp);
            }

            private void deleteUploaded(final long timestamp) {
                DRADatabase.deleteEvents(timestamp);
            }

            private void deleteOnFailure(final long timestamp) {
                DRADatabase.deleteEvents(timestamp);
            }
        });

    }

    RequestBody buildRequestBody(List<Event> events, final long timestamp) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Event event : events) {
                // Each event is serialized with the upload timestamp; a JSONException ends the
                // loop, and the events added so far are still sent.
                jsonArray.put(event.toJson(timestamp));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(jsonMediaType, jsonArray.toString());
    }

    OkHttpClient getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (AppContext.isDebug()) {
            MyLoggingInterceptor interceptor = new MyLoggingInterceptor();
            interceptor.setLevel(MyLoggingInterceptor.Level.BODY);
            // Only debug builds log full request and response bodies, as a network interceptor.
            builder.addNetworkInterceptor(interceptor);
        }
        return builder.build();
    }

    private void runOnWorker(final Runnable runnable) {
        // runSafely catches exceptions, so one failing task cannot end the worker looper thread.
        workerHandler.post(() -> runSafely(runnable));
    }

    private static void runSafely(final Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Log.debug("DRA", "tracking error: ", e);
        }
    }

    private static boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return true; // just in case if we don't know, treat it as main
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        // A pid not found in the list leaves the name empty and counts as main; otherwise the main
        // process is the one named after the package.
        return TextUtils.isEmpty(processName) || processName.equals(AppContext.getContext().getPackageName());
    }

}
