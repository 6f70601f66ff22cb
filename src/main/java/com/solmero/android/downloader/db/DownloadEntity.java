package com.solmero.android.downloader.db;

import com.solmero.android.downloader.util.FileUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 下载实体：地址、存放位置、状态和进度；以url作为任务id
 */
public class DownloadEntity implements Serializable {

    /**
     * 下载出错的原因
     */
    public enum Error {
        STORAGE_PERMISSION_ERROR,//没有存储权限
        STORAGE_ERROR,//存储空间不足或不可写
        NETWORK_ERROR,//网络错误
        MD5_ERROR,//MD5校验失败
    }

    public String id;
    public String url;
    public String name;
    /**
     * 文件存放路径，下载完成后为实际文件
     */
    public String path;
    public String md5;
    /**
     * 存放目录，为空时存放到默认下载目录
     */
    public String downloadDir;
    public DownloadStatus status = DownloadStatus.IDLE;
    public Error error;
    public int progress;
    public long currentLength;
    public long totalLength;
    public boolean isSupportRange;
    /**
     * 各下载线程在自己区段内已下载的字节数
     */
    public HashMap<Integer, Integer> ranges;

    /**
     * @param name 文件名称，为空时取url中的文件名
     */
    public DownloadEntity(String url, String name, String downloadDir) {
        this.id = url;
        this.url = url;
        this.name = name != null ? name : FileUtil.getFileName(url);
        this.downloadDir = downloadDir;
    }

    /**
     * 重置下载进度，重新从零开始下载
     */
    public void reset() {
        currentLength = 0;
        progress = 0;
        ranges = null;
    }

    @Override
    public String toString() {
        return "DownloadEntity{" + name + ", " + status + ", " + currentLength + "/" + totalLength + "}";
    }
}
