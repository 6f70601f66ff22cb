/*
 * Checks a server for a newer app version, caches the reply through UpgradeHelper, and when an
 * upgrade applies shows a dialog whose positive button runs startDownload. startDownload either
 * opens the link in a browser (when the reply has no MD5), reinstalls a previously verified file,
 * or queues a DownloadManager task watched by downloadObserver. The observer drives the dialog's
 * progress bar and an UpgradeNotification, checks the finished file's MD5, records its version and
 * path via UpgradeUtils, and starts the system installer. getInstance must run before any request
 * because it creates the static retrofit, and release clears the static instance, retrofit and
 * download entity. The dialog, mustUpgrade and progressBar fields are written by showUpgradeDialog
 * and read later by click listeners and observer callbacks.
 */
package com.solmero.android.upgrade.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.downloader.DownloadManager;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;
import com.solmero.android.downloader.observer.DownloadObserver;
import com.solmero.android.downloader.util.FileUtil;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.upgrade.R;
import com.solmero.android.upgrade.content.UpgradeInfo;
import com.solmero.android.widgets.ToastUtil;

import java.io.File;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpgradeManager {
    /**
     * Context from the most recent requestUpgradeInfo call; onComplete uses it to show error
     * dialogs and start the installer.
     */
    private Context context;
    /**
     * Created together with retrofit in getInstance and set back to null by release, so the next
     * getInstance builds both again.
     */
    private static UpgradeManager instance;

    private static Retrofit retrofit;
    private DownloadManager downloadManager;
    private UpgradeNotification notification;
    /**
     * Only read by startDownload; while true, every startDownload call posts or keeps the download
     * notification.
     */
    private boolean notificationEnabled = true;
    /**
     * Static, so it outlives a single dialog: non-null means a download was queued and has not yet
     * ended in cancel, error or a failed MD5 check, and startDownload uses that to avoid queuing a
     * second one.
     */
    private static DownloadEntity downloadEntity; // 下载项

    private Call<ContentWrapper<UpgradeInfo>> upgradeCall;

    /**
     * Bar of the most recently shown dialog; observer callbacks write progress into it.
     */
    private ProgressBar progressBar;
    /**
     * Receives the permission that is missing plus the current mustUpgrade flag, so the caller can
     * request it and decide how strict to be.
     */
    public interface PermissionListener {
        void onResult(String permission, boolean positive);
    }

    private PermissionListener permissionListener;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
            retrofit = NetworkFactory.getRetrofit();
        }

        return instance;
    }

    /**
     * Returns null when external storage is not mounted; if the public Downloads path exists but
     * is a plain file, it is deleted and recreated as a directory.
     */
    private static String getDownloadDirectory() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!directory.exists()) {
            directory.mkdirs();
        } else if (!directory.isDirectory()) {
            directory.delete();
            directory.mkdirs();
        }

        return directory.getPath();
    }

    /**
     * baseUrl is joined to "feapi/versions" by plain concatenation, so it must end with a slash;
     * the call runs asynchronously and is kept so release can cancel it.
     */
    public void requestUpgradeInfo(final Context context, String baseUrl, String platform, String channel) {
        this.context = context;

        // 创建请求对象，发起请求
        upgradeCall =
                retrofit.create(UpgradeRequest.class).getUpgradeInfo(baseUrl + "feapi/versions",
                        platform, channel);

        upgradeCall.enqueue(new Callback<ContentWrapper<UpgradeInfo>>() {
            @Override
            public void onResponse(Call<ContentWrapper<UpgradeInfo>> call, Response<ContentWrapper<UpgradeInfo>> response) {
                // A reply without a body or content is ignored: nothing is cached and no dialog
                // appears.
                if (response != null && response.body() != null && response.body().getContent() != null) {
                    // Cached first because showUpgradeDialog and startDownload read the info back
                    // through UpgradeHelper rather than from this response.
                    UpgradeHelper.saveUpgradeInfo(response.body().getContent());
                    showUpgradeDialog(context, response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<ContentWrapper<UpgradeInfo>> call, Throwable t) {
                t.printStackTrace();
                com.solmero.android.common.utils.Log.error("UpgradeManager", t.toString());
            }
        });
    }

    /**
     * The listener is stored for startDownload and installApk, which call it when a storage or
     * install permission is missing.
     */
    public void checkUpgrade(final Context context, String baseUrl, String platform, String channel, PermissionListener listener) {
        requestUpgradeInfo(context, baseUrl, platform, channel);
        this.permissionListener = listener;
    }

    /**
     * True when the cached info is newer than the installed version and either that version was
     * not skipped or the upgrade is mandatory; e.g. installed 5, upper 7, skipVersion 7, lower 6
     * gives true because 5 < 6 forces it, while lower 5 gives false.
     */
    public boolean isUpgradeAvailable(final Context context) {
        UpgradeInfo info = UpgradeHelper.getUpgradeInfo();

        return info != null && ContextUtils.getVersionCode(context) < info.getUpperVersion()
                && (UserStorageUtils.getDefaultPreferences().getInt("skipVersion", 0) != info.getUpperVersion()
                || isMustUpgrade(context, info));
    }

    /**
     * Mandatory only when the installed version is strictly below the lower bound; equal to it
     * counts as optional.
     */
    private boolean isMustUpgrade(final Context context, final UpgradeInfo info) {
        return ContextUtils.getVersionCode(context) < info.getLowerVersion();
    }

    /**
     * Shared with the click listeners below, which read them when clicked rather than when
     * created.
     */
    ICommonDialog dialog;
    boolean mustUpgrade;

    /**
     * The context must be an Activity because its layout inflater is taken by a cast.
     */
    private void showUpgradeDialog(final Context context, final UpgradeInfo info) {
        // 只有检查到新版本，再弹出对话框
        if (!isUpgradeAvailable(context)) {
            return;
        }

        mustUpgrade = isMustUpgrade(context, info);

        CommonDialogBuilder builder = new CommonDialogBuilder(context);
        // A mandatory dialog cannot be dismissed by back or by touching outside it.
        builder.setCancelable(!mustUpgrade);
        builder.setCanceledOnTouchOutside(!mustUpgrade);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View customView = inflater.inflate(R.layout.drupgrade_dialog, null);
        builder.setCustomView(customView);

        TextView txtChangelog = (TextView) customView.findViewById(R.id.txtChangelog);
        txtChangelog.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Mandatory dialogs show the forcing text and optional ones the recommendation text.
        txtChangelog.setText(mustUpgrade ? info.getForcing() : info.getRecommendation());

        TextView txtTitle = (TextView) customView.findViewById(R.id.txtTitle);
        txtTitle.setText(context.getString(R.string.drupgrade_dialog_title, info.getCurrentVersion()));

        progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);

        builder.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.drupgrade_dialog_later));
        builder.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.drupgrade_dialog_upgrade));
        dialog = builder.create();

        View txtSkipVersion = customView.findViewById(R.id.txtSkipVersion);
        // Storing upperVersion under "skipVersion" makes isUpgradeAvailable return false for that
        // version unless it becomes mandatory; clicks do nothing while mustUpgrade is set.
        txtSkipVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mustUpgrade) {
                    int skipVersion = info.getUpperVersion();
                    UserStorageUtils.getDefaultPreferences().edit()
                            .putInt("skipVersion", skipVersion).apply();

                    dialog.dismiss();
                }
            }
        });

        // A mandatory dialog hides both ways out and shows the progress bar, because it stays open
        // for the whole download.
        if (mustUpgrade) {
            txtSkipVersion.setVisibility(View.GONE);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // 已经在下载过程中，不做任何操作
            if (downloadEntity != null && downloadEntity.status == DownloadStatus.DOWNLOADING) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }

        // For a mandatory upgrade the dialog stays open with the button disabled so progress stays
        // visible; otherwise it closes and the notification shows progress.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(context);

                if (mustUpgrade) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mandatory upgrades answer the negative button with a toast instead of closing.
                if (mustUpgrade) {
                    ToastUtil.show(context, R.string.drupgrade_dialog_mustUpgrade);
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    public void startDownload(Context context) {
        // 检查权限
        if (!FileUtil.hasStoragePermission(context)) {
            if (permissionListener != null) {
                permissionListener.onResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, mustUpgrade);
            }

            return;
        }

        UpgradeInfo info = UpgradeHelper.getUpgradeInfo();

        if (context == null || info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.getMd5())) {
            try {
                Uri uri = info.getLink().startsWith("http") ?
                        Uri.parse(info.getLink()) : Uri.parse("http://" + info.getLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.drupgrade_pleaseSelectBrowser)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // 检查已下载的文件是否符合要求。. .无需下载
        if (UpgradeUtils.getSavedVersionCode() == info.getUpperVersion()) {
            String path = UpgradeUtils.getSavedFilePath();

            if (!TextUtils.isEmpty(path)) {
                if (info.getMd5().equalsIgnoreCase(UpgradeUtils.computeMd5(path))
                        && installApk(context, new File(path))) {
                    return;
                } else {
                    // TODO: 删除文件
                    UpgradeUtils.saveVersionCode(0);
                    downloadEntity = null;
                }
            }
        }

        // The download manager and the notification helper are created together, on the first
        // download that passes the checks above.
        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance(context);
            notification = new UpgradeNotification(context);
        }

        // Only one download at a time: the observer is registered here and removed when the
        // download is cancelled, fails or completes.
        if (downloadEntity == null) {
            downloadEntity = new DownloadEntity(info.getLink(), null, getDownloadDirectory());
            downloadManager.download(downloadEntity);
            downloadManager.addObserver(downloadObserver);
        }

        ToastUtil.show(context, R.string.drupgrade_waitForDownload);

        if (notificationEnabled) {
            notification.showNotification(downloadEntity, info.getCurrentVersion());
        }
    }

    private DownloadObserver downloadObserver = new DownloadObserver() {
        @Override
        public void update(Observable o, Object arg) {
            super.update(o, arg);
            com.solmero.android.common.utils.Log.debug("Download", ":update:" + arg);
        }

        @Override
        public void onUpdate(DownloadEntity entity) {
            super.onUpdate(entity);

            com.solmero.android.common.utils.Log.debug("Download", ":notify Update:" + entity.id);
            // Keeps the static entity current, so showUpgradeDialog sees its live status.
            downloadEntity = entity;
        }

        @Override
        public void onWaiting(DownloadEntity entity) {
            super.onWaiting(entity);
        }

        @Override
        public void onStart(DownloadEntity entity) {
            super.onStart(entity);
        }

        @Override
        public void onProgress(DownloadEntity entity, int progress) {
            super.onProgress(entity, progress);
            com.solmero.android.common.utils.Log.debug("UpgradeManager", ":onProgress: " + entity.progress);

            // Progress is treated as a percentage; the notification uses a maximum of 100.
            progressBar.setProgress(progress);

            notification.updateProgress(entity.id, progress);
        }

        @Override
        public void onPause(DownloadEntity entity) {
            super.onPause(entity);

            com.solmero.android.common.utils.Log.debug("UpgradeManager", ":onPause: " + entity.progress);
        }

        @Override
        public void onCancel(DownloadEntity entity) {
            super.onCancel(entity);

            notification.cancelNotification(entity.id);

            // Clearing the path and the entity makes the next startDownload begin a new download.
            UpgradeUtils.saveFilePath("");
            downloadEntity = null;
            downloadManager.removeObserver(downloadObserver);
        }

        @Override
        public void onError(DownloadEntity entity, DownloadEntity.Error error) {
            super.onError(entity, error);
            com.solmero.android.common.utils.Log.error("UpgradeManager", "Error: " + error.toString());

            // The error notification keeps its builder, unlike completion, which drops it.
            notification.showErrorNotification(entity.id);

            // 下载错误...
            UpgradeUtils.saveFilePath("");
            downloadEntity = null;
            downloadManager.removeObserver(downloadObserver);
        }

        @Override
        public void onComplete(DownloadEntity entity, File file) {
            super.onComplete(entity, file);
            com.solmero.android.common.utils.Log.debug("UpgradeManager", "complete: " + entity.name + ", file: " + file.getName());

            progressBar.setProgress(100);

            notification.completeNotification(entity.id, file.getName());

            UpgradeInfo info = UpgradeHelper.getUpgradeInfo();

            // 下载完成后，检测文件的正确性
            String md5 = UpgradeUtils.computeMd5(entity.path);
            // computeMd5 returns null when the path is empty or the file cannot be read, which
            // lands here.
            if (TextUtils.isEmpty(md5)) {
                com.solmero.android.common.utils.Log.error("UpgradeManager", "md5 error!");
                CommonDialog.showMessage(context, context.getResources().getString(R.string.drupgrade_updateMd5NotMatch));
                downloadEntity = null;
            } else if (!TextUtils.isEmpty(info.getMd5()) && md5.equalsIgnoreCase(info.getMd5())) {
                // md5一致时，下载文件才正确
                // 检测通过则保存这些信息，便于下次启动的时候不再重新下载。。
                UpgradeUtils.saveVersionCode(info.getUpperVersion());

                // 正确则再判断文件扩展，不正确则修改。。
                if (file.exists() && !file.getPath().endsWith(".apk")) {
                    File target = new File(file.getPath() + ".apk");

                    if (file.renameTo(target)) {
                        file = target;
                    }
                }

                UpgradeUtils.saveFilePath(file.getPath());

                if (!installApk(context, file)) {
                    CommonDialog.showMessage(context, context.getResources().getString(R.string.drupgrade_unknownInstallError));
                }
            } else {
                com.solmero.android.common.utils.Log.error("UpgradeManager", "md5 not match!");
                CommonDialog.showMessage(context, context.getResources().getString(R.string.drupgrade_updateMd5NotMatch));
                downloadEntity = null;
            }

            // Runs on every branch; after a successful check downloadEntity stays set.
            downloadManager.removeObserver(downloadObserver);
        }
    };

    @SuppressLint("NewApi")
    private boolean installApk(Context context, File file) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            // 检查未知来源的应用安装权限
            if (permissionListener != null) {
                permissionListener.onResult(Manifest.permission.REQUEST_INSTALL_PACKAGES, mustUpgrade);
            }

            return true;
        }

        if (file != null && file.exists()) {
            try {
                // 检测是否是正确的apk文件，不然安装的时候系统可能会提示信息。。
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(),
                        PackageManager.GET_ACTIVITIES);
                if (info == null) {
                    return false;
                }

                Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                Uri data;
                // 判断版本大于等于7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Android 7.0 and later need a content URI; the authority is the package name
                    // plus ".upgrade.provider" and must match a FileProvider declared in the
                    // manifest.
                    data = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.provider", file);
                    // 给目标应用一个临时授权
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Before Android 7.0 a plain file URI is passed.
                    data = Uri.fromFile(file);
                }
                intent.setData(data);
                context.startActivity(intent);

                return true;
            } catch (Exception e) {
                com.solmero.android.common.utils.Log.error("UpgradeManager", e.toString());

                e.printStackTrace();
            }
        }

        return false;
    }

    public void release() {
        // Only a call that has started and not already been cancelled is cancelled.
        if (upgradeCall != null && upgradeCall.isExecuted() && !upgradeCall.isCanceled()) {
            upgradeCall.cancel();
        }

        if (downloadManager != null) {
            // A running download is not stopped; only the observer is detached, so its later
            // events update nothing here.
            downloadManager.removeObserver(downloadObserver);
        }

        instance = null;
        retrofit = null;
        downloadEntity = null;
    }
}
