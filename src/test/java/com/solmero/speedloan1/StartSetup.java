package com.solmero.speedloan1;

import android.content.Intent;
import android.os.Handler;

import com.solmero.android.analytics2.DRAnalytics2;
import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.sensor.SensorHelper;
import com.solmero.android.borrow.util.LocationUtils;
import com.solmero.android.common.OttoBus;
import com.solmero.android.downloader.DownloadManager;
import com.solmero.android.downloader.observer.DownloadObservable;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stub.backend.Backend;

/**
 * Robolectric's setup before each test creates the manifest's Application (META-INF/services). The backend stand-in
 * runs before the Application calls the servers. Robolectric starts a new Application in the same process for every
 * test, so what an Application's start sets once per process is cleared first: BorrowApplication.INSTANCE (may be
 * set once), the SensorHelper that the start registers on the bus, the location client (LocationUtils), the
 * downloader and the analytics' timer (DRAnalytics2).
 */
public class StartSetup implements TestEnvironmentLifecyclePlugin {

    @Override
    @SuppressWarnings("unchecked")
    public void onSetupApplicationState() {
        try {
            Backend.start();
            Field delegate = field(BorrowApplication.class, "INSTANCE$delegate");
            field(delegate.getType(), "value").set(delegate.get(null), null);
            // what a new process starts without: the signed-in user, the session headers and the cookie store
            for (String name : new String[]{"userLoaded", "currentUser", "ready", "token", "sessionKey"}) {
                Field user = field(UserStatus.class, name);
                user.set(null, user.getType() == boolean.class ? (Object) false : null);
            }
            ((Map<?, ?>) field(NetworkFactory.class, "headers").get(null)).clear();
            field(NetworkFactory.class, "client").set(null, null);
            field(NetworkFactory.class, "retrofit").set(null, null);
            // the session renewal that an earlier test's MainActivity set up
            ServiceCreator.setLoginServiceFactory(null);
            // the cookies go, not the store: BorrowApplication's retrofit (made once) keeps its client and cookie jar
            Object cookies = field(OkCookieStore.class, "instance").get(null);
            if (cookies != null) {
                ((OkCookieStore) cookies).removeAllCookies();
            }
            Field sensors = field(SensorHelper.class, "instance");
            if (sensors.get(null) != null) {
                OttoBus.unregister(sensors.get(null));
                sensors.set(null, null);
            }
            // the downloads of an earlier test: its context, and the time of its last request (a request within 500 ms
            // of it is dropped)
            field(DownloadManager.class, "instance").set(null, null);
            field(DownloadObservable.class, "instance").set(null, null);
            // a location request that an earlier test left open would never answer (its fix was in an emptied queue)
            Field location = field(LocationUtils.class, "instance");
            if (location.get(null) != null) {
                ((LocationUtils) location.get(null)).stopLocation();
                location.set(null, null);
            }
            // DRAnalytics2: Robolectric empties every looper's queue between tests, which drops the periodic upload
            // of the timer's worker; the worker ends and the start sets up a new one with its listener on the bus
            Field timer = field(DRAnalytics2.class, "trackingTimer");
            if (timer.get(null) != null) {
                Handler worker = (Handler) field(timer.getType(), "workerHandler").get(timer.get(null));
                if (worker != null) {
                    worker.getLooper().quit();
                }
                timer.set(null, null);
                Map<Class<?>, Set<?>> handlers = (Map<Class<?>, Set<?>>) field(Bus.class, "handlersByType")
                        .get(field(OttoBus.class, "bus").get(null));
                for (Object handler : new ArrayList<>(handlers.getOrDefault(Intent.class, Set.of()))) {
                    Object listener = field(handler.getClass(), "target").get(handler);
                    if (listener.getClass().getEnclosingClass() == DRAnalytics2.class) {
                        OttoBus.unregister(listener);
                    }
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
