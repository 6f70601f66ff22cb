/*
 * Stores the verified download's version code and file path in the private "Upgrade" preferences,
 * defaulting to 0 and "" when unset, and computes a file's MD5 as lowercase hex. UpgradeManager
 * compares that hex with the server's value ignoring case and uses the stored pair to reuse a file
 * already downloaded.
 */
package com.solmero.android.upgrade.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.FileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpgradeUtils {
    /**
     * 获取保存的VersionCode
     */
    public static int getSavedVersionCode() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        return sp.getInt("versionCode", 0);
    }

    /**
     * 保存VersionCode
     */
    public static void saveVersionCode(int versionCode) {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sp.edit().putInt("versionCode", versionCode).apply();
    }

    /**
     * 获取已下载的apk文件保存路径
     */
    public static String getSavedFilePath() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        return sp.getString("filePath", "");
    }

    /**
     * 保存已下载的apk文件保存路径
     */
    public static void saveFilePath(String path) {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        sp.edit().putString("filePath", path).apply();
    }

    /**
     * 计算文件的md5值
     */
    public static String computeMd5(String filePath) {
        // Returns null for an empty path, a missing file or a read error, and the caller treats an
        // empty result as a failed check.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        FileInputStream fis = null;
        DigestInputStream dis = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(filePath);
            dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[256 * 1024];
            // DigestInputStream feeds every byte it reads into the digest, so the loop only needs
            // to read until the end of the stream.
            while (dis.read(buffer) > 0) {
                // 读取文件内容以更新摘要
            }
            md = dis.getMessageDigest();
            byte[] digest = md.digest();
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(dis, fis);
        }
        return null;
    }

    /**
     * Each byte is masked to 0 to 255 and padded to two hex digits, e.g. 0x0a gives "0a", so a
     * 16-byte MD5 yields 32 characters.
     */
    private static String toHexString(byte[] md) {
        String digest = "";
        for (int i = 0; i < md.length; i++) {
            String temp = Integer.toHexString(0xFF & md[i]);
            if (temp.length() == 1) {
                digest += "0" + temp;
            } else {
                digest += temp;
            }
            if (i < md.length - 1) {
                digest += "";
            }
        }
        return digest;
    }
}
