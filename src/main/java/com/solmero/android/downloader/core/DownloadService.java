/*
 * Runs downloads in the background. Intents carry an entity and an action; onStartCommand swaps in
 * the in-memory entity from DownloadObservable, and dispatchAction starts, pauses, resumes or
 * cancels it. At most maxTasks DownloadTasks run at once, keyed by entity id in runningTasks,
 * while the rest wait in waitingQueue and network failures sit in retryQueue until a connectivity
 * broadcast brings them back. Tasks report through the main-thread handler, which frees slots,
 * pulls the next waiting entity and pushes every status to the observable. An idle thread stops
 * the service once all three collections stay empty past the configured timeout.
 */
package com.solmero.android.downloader.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solmero.android.downloader.Config;
import com.solmero.android.downloader.db.DownloadDao;
import com.solmero.android.downloader.db.DownloadEntity;
import com.solmero.android.downloader.db.DownloadStatus;
import com.solmero.android.downloader.observer.DownloadObservable;
import com.solmero.android.downloader.util.LogUtil;
import com.solmero.android.downloader.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadService extends Service {

    public static final String KEY_DOWNLOAD_ENTITY = "key_download_entity";
    public static final String KEY_DOWNLOAD_ACTION = "key_download_action";
    public static final int ACTION_START = 1;//开始下载
    public static final int ACTION_PAUSE = 2;//暂停下载
    public static final int ACTION_RESUME = 3;//恢复下载
    public static final int ACTION_CANCEL = 4;//取消下载
    public static final int ACTION_PAUSE_ALL = 5;//暂停所有下载
    public static final int ACTION_RESUME_ALL = 6;//恢复所有下载
    /**
     * 正在执行任务
     */
    private HashMap<String, DownloadTask> runningTasks = new HashMap<>();
    /**
     * 等待的任务
     */
    private LinkedBlockingDeque<DownloadEntity> waitingQueue = new LinkedBlockingDeque<>();
    /**
     * 需要在网络恢复后重试的任务
     */
    private LinkedBlockingDeque<DownloadEntity> retryQueue = new LinkedBlockingDeque<>();
    /**
     * Written only by IdleTestThread: reset to 0 whenever any work exists, otherwise grown by 1000
     * per one-second tick.
     */
    private long idleMillis;//闲置的毫秒数
    private IdleTestThread idleThread;
    private ExecutorService executor;
    private DownloadObservable observable;
    private DownloadDao dao;
    private NetWorkReceiver networkReceiver;

    /**
     * 处理分发下载任务
     *
     * @param action 下载任务的动作
     * @param entity 下载实体信息
     */
    private void dispatchAction(int action, DownloadEntity entity) {
        // RESUME goes through the same limit check as START, and unknown actions, including the -1
        // default from onStartCommand, do nothing.
        switch (action) {
            case ACTION_START://开始下载
                startOrQueue(entity);
                break;
            case ACTION_PAUSE://暂停下载
                pause(entity);
                break;
            case ACTION_RESUME://恢复下载
                start(entity);
                break;
            case ACTION_CANCEL://取消下载
                cancel(entity);
                break;
            case ACTION_PAUSE_ALL://暂停所有下载
                pauseAll();
                break;
            case ACTION_RESUME_ALL://恢复所有下载
                resumeAll();
                break;
            default:
                break;
        }
    }

    /**
     * 恢复所有下载
     */
    private void resumeAll() {
        ArrayList<DownloadEntity> entities = observable.getAll();//获取所有下载实体
        if (entities == null) return; //如果没有任何下载信息则不处理
        for (DownloadEntity entity : entities) {
            // A finished, running or waiting entity is left as it is.
            if (entity.status == DownloadStatus.COMPLETED || runningTasks.containsKey(entity.id)
                    || waitingQueue.contains(entity)) continue;
            // Every other entity, whatever its status, goes through startOrQueue, so entities
            // beyond the maxTasks limit land in waitingQueue.
            startOrQueue(entity);
        }
    }

    /**
     * 暂停所有下载
     */
    private void pauseAll() {
        //第一步，清空等待队列并通知暂停等待队列中的下载
        while (waitingQueue.iterator().hasNext()) {
            // Each waiting entity is taken off the queue and reported as PAUSED without ever
            // getting a task.
            DownloadEntity entity = waitingQueue.poll();
            entity.status = DownloadStatus.PAUSED;
            observable.update(entity);
        }
        //第二步，暂停正在运行的下载任务
        Iterator<Map.Entry<String, DownloadTask>> entryIterator = runningTasks.entrySet().iterator();
        while (entryIterator.hasNext()) {
            // Tasks are signalled and dropped from the map at once; their PAUSED reports arrive
            // later through the handler.
            entryIterator.next().getValue().pause();
        }
        runningTasks.clear();
    }


    /**
     * 开启或者进入等待队列
     *
     * @param entity 下载实体
     */
    private void startOrQueue(DownloadEntity entity) {
        // Only running tasks are counted. With maxTasks 3 and three running, a fourth entity is
        // queued as WAITING and started later by onTaskFinished or a network broadcast.
        if (runningTasks.size() >= Config.getInstance().getMaxTasks()) {
            waitingQueue.offer(entity);
            entity.status = DownloadStatus.WAITING;//设置为等待状态
            observable.update(entity);
        } else {
            startTask(entity);
        }
    }


    /**
     * 取消下载
     *
     * @param entity 下载实体
     */
    private void cancel(DownloadEntity entity) {
        // A running task is only signalled here and sets the entity status itself when its threads
        // report back; a queued or idle entity is marked CANCELED at once.
        DownloadTask task = runningTasks.remove(entity.id);
        if (task != null) {//任务正在下载中，则取消下载
            task.cancel();
        } else {//如果没有正在下载，则把当前任务从等待队列删除并通知UI刷新状态
            waitingQueue.remove(entity);
            entity.status = DownloadStatus.CANCELED;
            observable.update(entity);
        }
    }

    private void start(DownloadEntity entity) {
        startOrQueue(entity);
    }

    /**
     * 发出暂停下载的信号（如果有下载任务的话）
     *
     * @param entity 下载实体
     */
    private void pause(DownloadEntity entity) {
        // Same shape as cancel: a running task is signalled and reports later, otherwise the
        // entity is marked PAUSED directly, even if it was in no queue.
        DownloadTask task = runningTasks.remove(entity.id);//删除当前任务
        if (task != null) {//如果当前任务正在运行中
            task.pause();
        } else {//否则代表任务还在等待队列中
            waitingQueue.remove(entity);
            entity.status = DownloadStatus.PAUSED;
            observable.update(entity);
        }
    }


    /**
     * handler用来处理下载任务各种状态的消息回调
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every DownloadTask message carries its entity in obj; messages without one are
            // ignored.
            if (message == null || message.obj == null) return false;
            DownloadEntity entity = (DownloadEntity) message.obj;
            switch (message.what) {
                case DownloadTask.COMPLETED://当前任务完成
                case DownloadTask.PAUSED: {//当前任务暂停或取消下载
                    // A COMPLETED task frees its own slot, while a PAUSED task was already removed
                    // by pause, cancel or pauseAll.
                    onTaskFinished(entity, message.what == DownloadTask.PAUSED);
                    break;
                }
                case DownloadTask.ERROR: {//当前任务下载错误
                    onTaskFinished(entity, false);
                    if (entity.error == DownloadEntity.Error.NETWORK_ERROR) {//当下载任务是因为网络异常而出错时，则需要把任务添加到重试列表
                        if (!entity.isSupportRange) {//不支持断点续传，则必须从零开始下载
                            entity.reset();
                        }
                        // Only network errors are queued for retry; other errors stay in ERROR.
                        // The receiver restarts a retried entity only if its status is still
                        // ERROR.
                        retryQueue.add(entity);
                    }
                    break;
                }
            }
            // Every message, CONNECTING, DOWNLOADING and PROGRESSING included, is forwarded to the
            // observable after the bookkeeping above.
            observable.update(entity);
            return false;
        }

    });

    /**
     * 某个任务下载完成后，需要在队列中延续下一个任务
     *
     * @param entity 下载实体
     * @param stopped the task was paused or cancelled, which took it out of runningTasks already
     */
    private void onTaskFinished(DownloadEntity entity, boolean stopped) {
        // A stopped task must not remove a newer task of the same entity; its end starts the next
        // entity only if a slot is free.
        if (!stopped) {
            runningTasks.remove(entity.id);//移除以前的下载任务
        }
        // With maxTasks 3, a completed task drops runningTasks from 3 to 2, so the head of
        // waitingQueue is started.
        if (runningTasks.size() >= Config.getInstance().getMaxTasks()) return;
        DownloadEntity next = waitingQueue.poll();
        if (next == null) return;
        // startTask skips the limit check and relies on the check above.
        startTask(next);
    }


    @Override
    public void onCreate() {
        // The executor, observable and dao are set up before restoreTasks, because that call reads
        // the database, updates the observable and may start tasks on the executor.
        super.onCreate();
        networkReceiver = new NetWorkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Connectivity and Wi-Fi broadcasts drive NetWorkReceiver, which restarts retried and
        // waiting entities.
        registerReceiver(networkReceiver, filter);
        executor = Executors.newCachedThreadPool();
        observable = DownloadObservable.getInstance(getApplicationContext());
        dao = DownloadDao.getInstance(getApplicationContext());//初始化本地数据库
        idleThread = new IdleTestThread();
        idleThread.start();
        restoreTasks();//恢复任务
    }

    /**
     * 恢复上次退出时中断的下载任务
     * <p/>
     * 根据配置信息，如果用户配置了可以在APP重启后恢复下载任务，则把数据库中的任务列表转移到等待列表
     * 如果用户只是把当前状态暂停，以便用户能够更新的区别显示
     */
    private void restoreTasks() {
        // Only DOWNLOADING or WAITING rows change here; every row, whatever its status, is
        // registered in the observable.
        ArrayList<DownloadEntity> entities = dao.queryAll();//从数据库中查询任务列表
        if (entities == null) {//如果查询出来的任务列表为空则直接返回
            return;
        }
        for (DownloadEntity entity : entities) {//开始重启中断文件的下载
            if (entity.status == DownloadStatus.DOWNLOADING //如果当前下载时异常挂掉的，则重启下载
                    || entity.status == DownloadStatus.WAITING) {//如果当前下载是在等待队列中被挂掉的，则继续返回到等待队列中
                if (Config.getInstance().getRestoreOnStart()) {//如果外部配置启动后自动恢复下载任务，则把这些任务放到等待队列中
                    // In both branches, ranged downloads keep their progress and become PAUSED,
                    // while the others restart from zero as IDLE.
                    if (entity.isSupportRange) {
                        entity.status = DownloadStatus.PAUSED;//当前下载为暂停状态
                    } else {
                        entity.status = DownloadStatus.IDLE;//当前下载为闲置状态
                        entity.reset();//重置下载进度
                    }
                    // This goes through the normal limit, so restored rows beyond maxTasks end up
                    // WAITING.
                    startOrQueue(entity);//开始或放入等待队列
                } else {//如果没有自动恢复下载功能，则把这些任务标记为暂停状态，便于在UI上区分显示
                    if (entity.isSupportRange) {
                        entity.status = DownloadStatus.PAUSED;//当前下载为暂停状态
                    } else {
                        entity.status = DownloadStatus.IDLE;//当前下载为闲置状态
                        entity.reset();//重置下载进度
                    }
                    dao.update(entity);
                }
            }
            // Registering the entity lets later intents for this id resolve to this same instance
            // in onStartCommand.
            observable.put(entity.id, entity);
        }
    }

    /**
     * 根据携带的动作信息执行相应的开始、暂停、恢复、取消命令
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            DownloadEntity entity = (DownloadEntity) intent.getSerializableExtra(KEY_DOWNLOAD_ENTITY);
            if (entity != null && observable.contains(entity.id)) {//如果当前任务在服务中存在状态，则使用状态中的实体，因为内存的实体肯定是最新的
                entity = observable.get(entity.id);
            }
            // An intent without an action yields -1, which dispatchAction ignores.
            int action = intent.getIntExtra(KEY_DOWNLOAD_ACTION, -1);
            dispatchAction(action, entity);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始下载任务
     *
     * @param entity 下载文件信息
     */
    private void startTask(DownloadEntity entity) {
        // Reached only after the caller has checked maxTasks. When the network is not allowed, the
        // entity waits in waitingQueue instead of holding a slot.
        if (!Config.getInstance().isNetworkAllowed(this)) {
            LogUtil.log("waiting for wifi connecting......");
            waitingQueue.offer(entity);
            entity.status = DownloadStatus.WAITING;//设置为等待状态
            observable.update(entity);
            return;
        }
        DownloadTask task = new DownloadTask(entity, handler, executor, this);
        task.start();
        // Status messages that start posts are queued on the handler of this same thread, so they
        // are handled after this put and onTaskFinished can find the entry.
        runningTasks.put(entity.id, task);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown still lets already submitted connect and download runnables run; the field is
        // then nulled.
        executor.shutdown();
        executor = null;
        unregisterReceiver(networkReceiver);
        // Interrupting the sleep ends IdleTestThread through its InterruptedException handler.
        idleThread.interrupt();
        idleThread = null;
    }

    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast moves at most one retry entity and one waiting entity, both through
            // startOrQueue, so full slots send them back to waitingQueue.
            if (NetWorkUtils.isConnected(context)
                    && Config.getInstance().isNetworkAllowed(context)) {//当前网络可用并且满足配置条件
                DownloadEntity entity = retryQueue.poll();//恢复一个出错的任务
                // A retry entity whose status changed after it failed, for instance because it was
                // restarted or cancelled, is dropped from the retry queue.
                if (entity != null && entity.status == DownloadStatus.ERROR) {
                    startOrQueue(entity);
                }
                DownloadEntity waitingTask = waitingQueue.poll();//开启一个等待网络的任务
                if (waitingTask != null) {
                    startOrQueue(waitingTask);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class IdleTestThread extends Thread {
        private IdleTestThread() {}

        @Override
        public void run() {
            try {
                while (true) {
                    if (!runningTasks.isEmpty() || !waitingQueue.isEmpty() || !retryQueue.isEmpty()) {//有任务闲置0秒
                        idleMillis = 0;
                    } else {
                        LogUtil.log("DownloadService will suicide after ==>" + (Config.getInstance().getIdleTimeout() - idleMillis) + "ms");
                        // One second is counted per idle loop. With the 60000 ms default, the 61st
                        // consecutive idle check reaches 61000 and stops the service, about a
                        // minute after the work ran out.
                        idleMillis = idleMillis + 1000;
                        if (idleMillis > Config.getInstance().getIdleTimeout()) {//如果没有任务的闲置时间超过配置时间
                            //服务闲置时间超过配置的时间，则自动退出服务
                            LogUtil.log("I'm died!");
                            // stopSelf leads to onDestroy, which interrupts this thread; the
                            // return ends the loop in any case.
                            stopSelf();
                            return;
                        }
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
