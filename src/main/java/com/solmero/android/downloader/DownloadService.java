/*
 * Bound service that owns one Downloader and resumes its downloads when the network comes back.
 * onCreate builds the downloader and registers a receiver for connectivity changes. The receiver
 * calls startAll whenever mobile data or Wi-Fi reports connected. Clients bind to get the service
 * through LocalBinder and then reach the downloader with getDownloader. onDestroy stops all
 * downloads and unregisters the receiver, nulling both so that a later callback does nothing.
 */
package com.solmero.android.downloader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import unnamed.Downloader;

/**
 * 下载器服务
 */
public class DownloadService extends Service {
    //下载器
    private Downloader downloader;

    //广播接受者，用来监听网络状态的变化
    private NetworkChangeReceiver networkReceiver;

    //用来与Activity通信，返回当前服务
    private final LocalBinder binder = new LocalBinder();

    /**
     * Returns null after onDestroy until onStartCommand builds a new instance.
     */
    public Downloader getDownloader() {
        return downloader;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new Downloader(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        // The receiver stays registered for the whole service lifetime; onDestroy unregisters it,
        // and its null check makes sure that happens only once.
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            //停止所有下载
            downloader.stopAll();
            downloader = null;
        }
        if (networkReceiver != null) {
            //去注册广播接受者
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //如果下载器为空，重新实例化一个
        if (downloader == null) {
            downloader = new Downloader(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 检测网络状态改变时的广播接受者
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null for a network type the device lacks, hence the null
            // checks before isConnected.
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //只要使用了流量或者Wifi，而且下载器不为空，就认为当前网络可以进行下载，直接执行所有下载
            if (((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()))
                    && downloader != null) {
                downloader.startAll();
            }
        }

    }

    /**
     * 本地的Binder类
     */
    public class LocalBinder extends Binder {
        /**
         * 获取当前服务
         *
         * @return DownloadService
         */
        public DownloadService getService() {
            // Returns the running instance itself, so a bound client in the same process calls its
            // methods directly.
            return DownloadService.this;
        }
    }

}
