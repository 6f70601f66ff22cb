package com.solmero.android.downloader.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 下载文件的存放、权限、空间和校验
 */
public class FileUtil {

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 按url生成的存放目录名（url的md5），不同地址的同名文件互不覆盖
     */
    public static String getDirName(String url) {
        return md5(url.getBytes());
    }

    /**
     * url路径的最后一段作为文件名
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? getDirName(url) : name;
    }

    /**
     * 目录所在的分区是否还有size字节的空间
     */
    public static boolean hasEnoughSpace(long size, String dir) {
        File file = new File(dir);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.getUsableSpace() >= size;
    }

    public static boolean isDirWritable(Context context, String dir) {
        File file = new File(dir);
        return (file.isDirectory() || file.mkdirs()) && file.canWrite();
    }

    /**
     * 文件的md5是否与给定的一致（不区分大小写）
     */
    public static boolean checkMd5(String md5, File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return md5.equalsIgnoreCase(hex(digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.log("checkMd5: " + e);
            return false;
        }
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
