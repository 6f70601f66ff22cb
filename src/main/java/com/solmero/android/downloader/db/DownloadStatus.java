package com.solmero.android.downloader.db;

/**
 * 下载任务的状态
 */
public enum DownloadStatus {
    IDLE,//闲置
    WAITING,//等待
    CONNECTING,//联接中
    DOWNLOADING,//下载中
    PAUSED,//暂停
    CANCELED,//取消
    ERROR,//出错
    COMPLETED,//完成
}
