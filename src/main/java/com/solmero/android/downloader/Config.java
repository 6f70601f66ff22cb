/*
 * Holds process-wide download settings in one lazily created instance, with fixed defaults: three
 * concurrent tasks, three threads per task, a 500 ms progress interval, a one-minute idle timeout
 * and mobile networks allowed. Besides plain getters, it works out where an entity's file is
 * written and whether the current network permits a download. The manager, the service and each
 * task read it through getInstance.
 */
package com.solmero.android.downloader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.util.FileUtil;
import com.solmero.android.downloader.util.NetWorkUtils;

import java.io.File;

/**
 * Configuration
 */
public class Config {
    /**
     * Created on the first getInstance call; the null check in getInstance takes no lock.
     */
    private static Config instance;
    /**
     * 最大允许下载任务数，默认3个
     */
    private int maxTasks = 3;
    /**
     * 下载线程数,默认3个
     */
    private int threadCount = 3;
    /**
     * 下载文件存放目录，默认Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
     */
    private File downloadDir = null;
    /**
     * 下载进度通知间隔,默认500ms
     */
    private int progressInterval = 500;
    /**
     * 服务在APP重启后是否自动恢复下载任务，默认true
     */
    private boolean restoreOnStart = true;
    /**
     * 下载Service闲置时间，默认1分钟后自杀
     */
    private long idleTimeout = 1 * 60 * 1000;
    /**
     * 对网络的要求，默认可以用移动网络下载
     */
    private NetworkType networkType = NetworkType.MOBILE;
    /**
     * 是否开启调试，默认false
     */
    private boolean debug;

    private Config() {
        // The public Downloads directory is looked up once, when the instance is built, and reused
        // for every entity that sets no downloadDir.
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public boolean getDebug() {
        return debug;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }

    public int getMaxTasks() {
        return maxTasks;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getProgressInterval() {
        return progressInterval;
    }

    public boolean getRestoreOnStart() {
        return restoreOnStart;
    }

    /**
     * Resolves the file a task writes to; DownloadTask calls it once in its constructor.
     * Directories are created only in the branches where downloadDir is set.
     */
    public File getDownloadFile(DownloadEntity entity) {
        File targetFile;
        if (entity.downloadDir == null) {//如果没有外部设置下载路径，则存放到默认路径下
            targetFile = new File(downloadDir, FileUtil.getDirName(entity.url));
            targetFile = new File(targetFile, FileUtil.getFileName(entity.url));
        } else {//如果外部设置了存放路径
            if (!TextUtils.isEmpty(entity.path)) {//如果下载实体携带了存放路径，则存放在指定路径下
                // entity.path wins only when downloadDir is also set, and its parent directory is
                // made before the file is used.
                File parent = new File(entity.path).getParentFile();
                if (!parent.exists()) parent.mkdirs();
                targetFile = new File(entity.path);
            } else {//如果下载实体没有携带存放路径,则存放在指定路径下，自己在携带一个目录和一个文件进行存放
                targetFile = new File(entity.downloadDir);//设置存放目录
                if (!targetFile.exists()) {//创建目录
                    targetFile.mkdirs();
                }
                targetFile = new File(entity.downloadDir, FileUtil.getDirName(entity.url));//存放到指定路径
                targetFile = new File(targetFile, FileUtil.getFileName(entity.url));//目录加文件名
            }
        }
        return targetFile;
    }


    /**
     * 判断当前网络类型能否被允许下载
     * @return true 允许下载
     *         false 不允许下载
     */
    public boolean isNetworkAllowed(Context context) {
        // With MOBILE the answer is true even with no network at all, so only the WIFI setting
        // queries NetWorkUtils.
        if (networkType != NetworkType.WIFI) {
            return true;
        }
        // Under WIFI, any connected network allows the download, and NETWORK_NONE blocks it.
        if (NetWorkUtils.getNetworkType(context) != NetWorkUtils.NETWORK_NONE) {
            return true;
        }
        return false;
    }


    public enum NetworkType {
        WIFI,//下载需要Wifi网络
        MOBILE,//下载可以用移动网络
    }


}
