package com.solmero.android.upgrade.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.solmero.android.Wait;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.downloader.core.DownloadService;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;
import com.solmero.android.downloader.observer.DownloadObservable;
import com.solmero.android.upgrade.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stub.backend.Backend;
import stub.backend.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private Backend backend;
    private Application app;
    private Activity activity;
    private int versionCode;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the public Download folder lies in the external storage that the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        UpgradeManager.getInstance().release();
        backend.table(ServicesApi.UPGRADE).remove("android");
    }

    /**
     * The app's own version is not offered; a newer version is, and is downloaded, its md5 checked and the
     * package handed to the installer.
     */
    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        assertEquals("1.0.0", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        ServicesApi.publishUpgrade(backend, "android", versionCode, versionCode, "1.0.0", "speedloan-same.apk", apk());
        UpgradeManager same = check();
        Wait.until("the published version", () -> UpgradeHelper.getUpgradeInfo() != null);
        assertNull(same.dialog);

        ServicesApi.publishUpgrade(backend, "android", versionCode + 1, versionCode, "9.9.9", "speedloan-new.apk", apk());
        UpgradeManager manager = showDialog();
        assertEquals(View.VISIBLE, manager.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        manager.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = waitForDownload("speedloan-new.apk");
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals(app.getPackageName() + ".upgrade.provider", install.getData().getAuthority());
        assertEquals(versionCode + 1, UpgradeUtils.getSavedVersionCode());
    }

    /** versionCode below lowerVersion forces the upgrade, even one put off before; a package whose md5 differs is not installed. */
    @Test
    public void forcedUpgradeCannotBePutOffAndAMismatchedPackageIsNotInstalled() throws Exception {
        Map<String, Object> info = ServicesApi.publishUpgrade(backend, "android", versionCode + 2, versionCode + 1,
                "9.9.9", "speedloan-bad.apk", apk());
        info.put("md5", "0123456789abcdef0123456789abcdef");
        // the user put this version off while it was optional
        UserStorageUtils.getDefaultPreferences().edit().putInt("skipVersion", versionCode + 2).commit();
        UpgradeManager manager = showDialog();
        assertFalse(shadowOf(manager.dialog.getDialog()).isCancelable());
        assertEquals(View.GONE, manager.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        manager.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(waitForDownload("speedloan-bad.apk"));
        assertEquals(0, UpgradeUtils.getSavedVersionCode());
    }

    /** A resume of all downloads, as on a network change, leaves a finished download as it is. */
    @Test
    public void resumingAllLeavesAFinishedDownload() throws Exception {
        ServicesApi.publishUpgrade(backend, "android", versionCode + 1, versionCode, "9.9.9", "speedloan-done.apk", apk());
        showDialog().dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDownload("speedloan-done.apk");
        // gone from the server, so a second download could not end as the first did
        backend.table(ServicesApi.FILES).remove("speedloan-done.apk");
        command(Robolectric.buildService(DownloadService.class).create(), DownloadService.ACTION_RESUME_ALL, null);
        assertEquals(DownloadStatus.COMPLETED,
                DownloadObservable.getInstance(app).get(Backend.Server.CMS.url() + "download/speedloan-done.apk").status);
    }

    /**
     * A download paused and resumed before the paused task has stopped stays in the service's hands: a second
     * pause stops the resumed task. Each download request of the file stops halfway until its gate opens.
     */
    @Test
    public void aDownloadResumedBeforeItsPauseEndsCanBePausedAgain() throws Exception {
        CountDownLatch[] gates = {new CountDownLatch(1), new CountDownLatch(1)};
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/slow.apk", x -> {
            int n = requests.getAndIncrement();
            x.sendResponseHeaders(200, 2048);
            try (OutputStream out = x.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                if (n > 0) {
                    gates[n - 1].await();
                }
                out.write(new byte[1024]);
            } catch (Exception e) {
                // the client has gone
            }
        });
        server.start();
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.apk";
        List<DownloadStatus> reports = new ArrayList<>();
        java.util.Observer observer = (o, e) -> reports.add(((DownloadEntity) e).status);
        DownloadObservable.getInstance(app).addObserver(observer);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        try {
            DownloadEntity entity = new DownloadEntity(link, null, null);
            command(service, DownloadService.ACTION_START, entity);
            Wait.until("the first half", () -> DownloadObservable.getInstance(app).get(link) != null
                    && DownloadObservable.getInstance(app).get(link).currentLength == 1024);
            command(service, DownloadService.ACTION_PAUSE, entity);
            command(service, DownloadService.ACTION_RESUME, entity);
            Wait.until("the resumed download request", () -> requests.get() == 3);
            gates[0].countDown();
            Wait.until("the paused task's report", () -> reports.contains(DownloadStatus.CANCELED));
            command(service, DownloadService.ACTION_PAUSE, entity);
            gates[1].countDown();
            Wait.until("the resumed task's end", () -> reports.lastIndexOf(DownloadStatus.CANCELED)
                    > reports.indexOf(DownloadStatus.CANCELED) || reports.contains(DownloadStatus.ERROR)
                    || reports.contains(DownloadStatus.COMPLETED));
            assertEquals(DownloadStatus.CANCELED, DownloadObservable.getInstance(app).get(link).status);
        } finally {
            DownloadObservable.getInstance(app).deleteObserver(observer);
            service.destroy();
            server.stop(0);
        }
    }

    private void command(ServiceController<DownloadService> service, int action, DownloadEntity entity) {
        service.withIntent(new Intent(app, DownloadService.class).putExtra(DownloadService.KEY_DOWNLOAD_ENTITY, entity)
                .putExtra(DownloadService.KEY_DOWNLOAD_ACTION, action)).startCommand(0, 1);
    }

    /** The upgrade check as the home makes it. */
    private UpgradeManager check() {
        UpgradeManager manager = UpgradeManager.getInstance();
        manager.checkUpgrade(activity, app.getString(R.string.CMS_HOST), app.getString(R.string.app_upgrade_platform),
                "1", (permission, forced) -> { });
        return manager;
    }

    private UpgradeManager showDialog() {
        UpgradeManager manager = check();
        Wait.until("the upgrade dialog", () -> manager.dialog != null && manager.dialog.getDialog().isShowing());
        return manager;
    }

    /** Runs the download service as Android would until the download completes; returns the install intent, if any. */
    private Intent waitForDownload(String name) {
        String link = Backend.Server.CMS.url() + "download/" + name;
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        Wait.until("the download", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                service.withIntent(i).startCommand(0, 1);
            }
            DownloadEntity entity = DownloadObservable.getInstance(app).get(link);
            return entity != null && (entity.status == DownloadStatus.COMPLETED || entity.status == DownloadStatus.ERROR);
        });
        assertEquals(DownloadStatus.COMPLETED, DownloadObservable.getInstance(app).get(link).status);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static byte[] apk() throws Exception {
        Properties config = new Properties();
        config.load(UpgradeManagerTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        return Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
    }
}
