/*
 * Drives one entity's download. start connects first when the length is unknown; prepareDownload
 * then checks permission and space, and either splits the file across the configured threads when
 * ranges are supported or uses a single thread. DownloadThread callbacks update the entity and the
 * per-thread statuses under the task's lock, and once every slot has settled the task posts its
 * outcome to the service's handler. pause and cancel only signal the connect and download threads,
 * and the final PAUSED or CANCELED state comes from their callbacks. Messages carry the entity
 * object itself, so the handler reads its current values rather than a copy.
 */
package com.solmero.android.downloader.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solmero.android.downloader.Config;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;
import com.solmero.android.downloader.util.FileUtil;
import com.solmero.android.downloader.util.LogUtil;
import com.solmero.android.downloader.util.TimeInterval;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * 下载任务的实体类
 */
public class DownloadTask implements ConnectThread.ConnectListener, DownloadThread.DownloadListener {

    /**
     * 发送给handler的状态消息
     */
    static final int DOWNLOADING = 1;
    static final int PROGRESSING = 2;
    static final int PAUSED = 3;//暂停或取消
    static final int COMPLETED = 4;
    static final int CONNECTING = 5;
    static final int ERROR = 6;

    /**
     * 下载所在的线程池
     */
    private final ExecutorService executor;
    /**
     * Set only when start has to probe the URL; null when the length was already known.
     */
    private ConnectThread connectThread;
    /**
     * 下载文件的实体信息
     */
    private final DownloadEntity entity;
    /**
     * 下载线程
     */
    private DownloadThread[] threads;
    /**
     * 各个下载线程的下载状态
     */
    private DownloadStatus[] threadStatuses;
    /**
     * 下载回执上下文
     */
    private final Handler handler;
    /**
     * 文件存放路径
     */
    private File targetFile;
    /**
     * Used for the storage permission and writability checks.
     */
    private Context context;
    /**
     * 下载任务是否取消标志
     */
    private volatile boolean canceled;
    /**
     * 下载任务是否暂停标志
     */
    private volatile boolean paused;

    /**
     * targetFile is resolved once here, so a later change to the entity's paths does not affect
     * this task.
     */
    public DownloadTask(DownloadEntity entity, Handler handler, ExecutorService executor, Context context) {
        this.entity = entity;
        this.handler = handler;
        this.executor = executor;
        this.context = context;
        this.targetFile = Config.getInstance().getDownloadFile(entity);//获取任务下载的文件
    }

    public void pause() {
        LogUtil.log("download PAUSED");
        // onConnectError reads this flag to report PAUSED instead of a network error.
        paused = true;//文件设定为暂停状态
        if (connectThread != null && connectThread.isRunning()) {
            connectThread.cancel();//如果文件的链接线程正在运行，则停止链接
        }
        if (threads != null && threads.length > 0) {//如果已经存在了文件的下载线程，则需要发出暂停或取消下载的命令
            for (int i = 0; i < threads.length; i++) {
                if (threads[i] != null && threads[i].isRunning()) {
                    // Ranged downloads pause so their saved offsets can resume; without ranges the
                    // thread is cancelled, because the next start writes from byte zero.
                    if (entity.isSupportRange) {
                        threads[i].pause();
                    } else {
                        threads[i].cancel();
                    }
                }
            }
        }
    }

    public void cancel() {
        LogUtil.log("download CANCELED");
        // onConnectError reads this flag and turns a connection failure into a CANCELED report.
        canceled = true;//文件取消标志设定为true
        if (connectThread != null && connectThread.isRunning()) {
            connectThread.cancel();//如果文件的链接线程正在运行，则停止链接
        }
        if (threads != null && threads.length > 0) {//如果已经存在了文件的下载线程，则需要发出取消下载的命令
            for (int i = 0; i < threads.length; i++) {
                if (threads[i] != null && threads[i].isRunning()) {
                    threads[i].cancel();
                }
            }
        }
    }

    public void start() {
        // A fully downloaded entity, such as 1000 of 1000 bytes, is reset and fetched again.
        if (entity.totalLength > 0 && entity.currentLength == entity.totalLength) {//如果文件下载已经完成，则把任务重置
            entity.reset();
        }
        // A known length skips the connect probe and reuses the stored isSupportRange and ranges.
        if (entity.totalLength > 0) {
            prepareDownload();
        } else {//先打开网络联接操作
            entity.status = DownloadStatus.CONNECTING;
            // CONNECTING is posted before the probe is queued, so observers see it first.
            postStatus(entity, CONNECTING);//发送当前任务的状态
            connectThread = new ConnectThread(entity.url, this);
            executor.execute(connectThread);
        }
    }


    /**
     * 准备下载任务
     * <p/>
     * 1、在SD卡权限不允许的情况下不下载。
     * 2、在存储不足的情况下不下载。
     * 3、根据是否支持断点续传来决定下载方式（多线程断点续传 or 单线程）
     */
    private void prepareDownload() {
        if (!FileUtil.hasStoragePermission(context)) {//没有获取SD卡权限
            entity.error = DownloadEntity.Error.STORAGE_PERMISSION_ERROR;
            entity.status = DownloadStatus.ERROR;
            postStatus(entity, ERROR);
            return;
        }
        // Space is checked against the whole totalLength, not only the bytes still missing.
        if (!FileUtil.hasEnoughSpace(entity.totalLength, targetFile.getParent())
                || !FileUtil.isDirWritable(context, targetFile.getParent())) {//需要申请的空间没有得到满足时,则不初始化下载
            entity.error = DownloadEntity.Error.STORAGE_ERROR;
            entity.status = DownloadStatus.ERROR;
            postStatus(entity, ERROR);
            return;
        }
        if (entity.isSupportRange) {//支持断点续传
            startMultiDownload();
        } else {//不支持断点续传，则强制从零开始下载
            startSingleDownload();
        }
    }

    private void startMultiDownload() {
        LogUtil.log("startMultiDownload");
        entity.status = DownloadStatus.DOWNLOADING;
        postStatus(entity, DOWNLOADING);
        // With totalLength 1000 and three threads, segment is 333: thread 0 covers 0-332, thread 1
        // covers 333-665, and the last thread covers 666-999, taking the remainder.
        long segment = entity.totalLength / Config.getInstance().getThreadCount();//获取每段下载的数量
        if (entity.ranges == null) {//如果当前任务的下载进度为空，说明文件从未被下载过，则重新分割下载区块
            entity.ranges = new HashMap<>();
            for (int i = 0; i < Config.getInstance().getThreadCount(); i++) {
                entity.ranges.put(i, 0);
            }
        }
        // Slots left null in threads belong to segments that are already COMPLETED.
        threads = new DownloadThread[Config.getInstance().getThreadCount()];
        threadStatuses = new DownloadStatus[Config.getInstance().getThreadCount()];
        for (int i = 0; i < Config.getInstance().getThreadCount(); i++) {//开启线程下载
            // ranges holds the bytes each thread has already written, so thread 1 with 100 saved
            // bytes resumes at 433.
            long start = i * segment + entity.ranges.get(i);//读取当前下载位置，并设置开始处
            long end = i == Config.getInstance().getThreadCount() - 1 ? entity.totalLength - 1 : (i + 1) * segment - 1;//设置结束处
            // A segment gets a thread only while start <= end; otherwise it counts as completed.
            if (start <= end) {
                threads[i] = new DownloadThread(entity.url, targetFile, i, start, end, this);
                threadStatuses[i] = DownloadStatus.DOWNLOADING;
                executor.execute(threads[i]);
            } else {//如果读取到的下载进度已经超过最后下载进度，说明当前段已经下载完毕
                threadStatuses[i] = DownloadStatus.COMPLETED;//设置状态为完成
            }
        }
    }

    private void startSingleDownload() {
        LogUtil.log("startSingleDownload");
        entity.status = DownloadStatus.DOWNLOADING;
        postStatus(entity, DOWNLOADING);
        // A one-slot status array lets the thread callbacks use the same settle checks as the
        // multi-threaded path.
        threadStatuses = new DownloadStatus[1];
        threadStatuses[0] = entity.status;
        threads = new DownloadThread[1];//不支持断点续传的情况下，只能开一个线程下载
        // Index 0 with range 0 to 0 is passed, and onDownloadProgress leaves ranges untouched for
        // non-ranged downloads.
        threads[0] = new DownloadThread(entity.url, targetFile, 0, 0, 0, this);
        executor.execute(threads[0]);
    }


    /**
     * 统一处理状态回调和数据处理
     *
     * @param entity 实体类
     * @param status 文件当前下载状态
     */
    private void postStatus(DownloadEntity entity, int status) {
        logStatus(entity, status);
        // obtainMessage binds the message to the service handler, so it is handled on the
        // handler's thread, not the caller's.
        Message message = handler.obtainMessage();
        message.what = status;
        message.obj = entity;
        handler.sendMessage(message);
        try {
            Thread.sleep(10);//防止响应消息堵塞主轴线程，延迟10ms
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void logStatus(DownloadEntity entity, int status) {
        String info = "idle";
        switch (status) {
            case CONNECTING:
                info = "connecting";
                break;
            case DOWNLOADING:
                info = "downloading";
                break;
            case PROGRESSING:
                info = "progressing";
                break;
            case PAUSED:
                info = "pause_cancelled";
                break;
            case COMPLETED:
                info = "completed";
                break;
            case ERROR:
                info = "error";
                break;
        }
        LogUtil.log("status:" + info + ":==>" + entity.currentLength + "/" + entity.totalLength);
    }

    /*----------------
     * Interfaces
     *--------------*/
    @Override
    public void onConnectSuccess(boolean isSupportRange, int totalLength) {
        // totalLength may be -1 when the server sent no length; prepareDownload is called in that
        // case too.
        entity.isSupportRange = isSupportRange;
        entity.totalLength = totalLength;
        prepareDownload();//准备下载
    }

    @Override
    public void onConnectError(String msg) {//链接错误时，设置当前的状态为Error或者暂停/取消状态
        if (!paused && !canceled) {//非正常操作取消链接，链接错误处理
            entity.status = DownloadStatus.ERROR;
            entity.error = DownloadEntity.Error.NETWORK_ERROR;
            postStatus(entity, ERROR);
        } else {//如果是正常操作取消链接
            entity.status = paused ? DownloadStatus.PAUSED : DownloadStatus.CANCELED;
            postStatus(entity, PAUSED);
        }
    }


    @Override
    synchronized public void onDownloadProgress(int threadIndex, int bytesRead) {
        // ranges is keyed by thread index and exists only for ranged downloads.
        if (entity.isSupportRange) {
            int threadCurrent = entity.ranges.get(threadIndex) + bytesRead;
            entity.ranges.put(threadIndex, threadCurrent);//更新当前线程已下载的位置
        }
        // For example, 250 of 1000 bytes gives progress 25; a zero totalLength leaves progress
        // unchanged and avoids dividing by zero.
        entity.currentLength += bytesRead;//统计文件已经下载的位置
        if (entity.totalLength != 0) {
            entity.progress = (int) ((entity.currentLength * 100) / entity.totalLength);
        }
        // Byte counts update on every call, but PROGRESSING is posted only when TimeInterval
        // allows it.
        if (TimeInterval.getInstance().isIntervalPassed()) {//时间间隔允许通知
            postStatus(entity, PROGRESSING);
        }
    }

    @Override
    synchronized public void onThreadComplete(int threadIndex) {
        threadStatuses[threadIndex] = DownloadStatus.COMPLETED;
        for (int i = 0; i < threadStatuses.length; i++) {//如果还有子线程的任务没有完成，则直接返回
            if (threadStatuses[i] != DownloadStatus.COMPLETED) {
                return;
            }
        }
        // A length of -1 or 0 skips this check. A mismatch resets the whole entity so the next
        // start downloads from scratch, and entity.error is left as it was.
        if (entity.totalLength > 0 && entity.currentLength != entity.totalLength) {//检测文件的完整性:如果文件的总长度不等于下载总和
            entity.status = DownloadStatus.ERROR;
            resetEntity();
            postStatus(entity, ERROR);
        } else if (entity.md5 != null && !FileUtil.checkMd5(entity.md5, targetFile)) {//检测文件的完整性:如果MD5校验失败
            entity.status = DownloadStatus.ERROR;
            entity.error = DownloadEntity.Error.MD5_ERROR;
            postStatus(entity, ERROR);
        } else {
            // The handler frees this task's slot on COMPLETED and starts the next waiting entity.
            entity.status = DownloadStatus.COMPLETED;//设置当前任务实体为完成状态
            postStatus(entity, COMPLETED);
        }
    }

    private void resetEntity() {
        entity.reset();
    }

    @Override
    synchronized public void onThreadError(int threadIndex, String errorMsg) {
        LogUtil.log("onDownloadError:" + errorMsg);
        threadStatuses[threadIndex] = DownloadStatus.ERROR;
        // Each error aborts the first thread still active and returns; the task-level ERROR is
        // posted once all slots are COMPLETED, ERROR, PAUSED or CANCELED.
        for (int i = 0; i < threadStatuses.length; i++) {//如果还有子线程的任务没有完成或异常，则直接返回
            if (threadStatuses[i] != DownloadStatus.COMPLETED
                    && threadStatuses[i] != DownloadStatus.ERROR
                    && threadStatuses[i] != DownloadStatus.PAUSED
                    && threadStatuses[i] != DownloadStatus.CANCELED) {
                threads[i].abort();//通知当前线程停止下载
                return;
            }
        }
        // Reaching this point means no slot is still downloading; NETWORK_ERROR makes the service
        // put the entity in its retry queue.
        entity.status = DownloadStatus.ERROR;
        entity.error = DownloadEntity.Error.NETWORK_ERROR;
        postStatus(entity, ERROR);
    }

    @Override
    synchronized public void onThreadPaused(int threadIndex) {
        // For example, with three slots where two are PAUSED and one is COMPLETED, the third
        // callback posts PAUSED.
        threadStatuses[threadIndex] = DownloadStatus.PAUSED;
        for (DownloadStatus status : threadStatuses) {
            if (status != DownloadStatus.COMPLETED
                    && status != DownloadStatus.PAUSED) {//如果当前文件中有任务还没有暂停或完成，则直接返回
                return;
            }
        }
        entity.status = DownloadStatus.PAUSED;
        postStatus(entity, PAUSED);
    }

    @Override
    synchronized public void onThreadCanceled(int threadIndex) {
        threadStatuses[threadIndex] = DownloadStatus.CANCELED;
        for (DownloadStatus status : threadStatuses) {
            if (status != DownloadStatus.COMPLETED
                    && status != DownloadStatus.CANCELED) {//如果当前文件中有任务还没有取消或完成，则直接返回
                return;
            }
        }
        // The PAUSED message code tells the handler the task stopped, while status CANCELED lets
        // observers tell it apart from a pause.
        entity.status = DownloadStatus.CANCELED;
        resetEntity();//IMPORTANT 任务结束前重置实体
        postStatus(entity, PAUSED);
    }
}
