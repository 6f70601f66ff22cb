/*
 * Finds images on external storage in two ways: MediaStore queries give image paths ordered by
 * modification time, and folder scans judge each file by its size and first bytes. queryImagePaths
 * returns the MediaStore paths, queryAlbums groups them by parent folder into PhotoAlbumItemInfo
 * entries, and listImagePaths lists one folder's images. Every header check goes through
 * isImageFile with the shared headerBuffer, which readHeaderHex zeroes and refills for each file.
 */
package com.solmero.android.imagepicker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solmero.android.imagepicker.image.PhotoAlbumItemInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ImagesUtils {

    /**
     * Four-byte scratch buffer reused for every header read in this class instead of allocating
     * one per file.
     */
    private static final byte[] headerBuffer = new byte[4];

    private static final char[] hexDigits = {};

    /**
     * Paths come back newest first: the query sorts by DATE_MODIFIED in ascending order, and the
     * loop starts at the last row and steps backwards. A null cursor or no rows gives an empty
     * list.
     */
    public static List<String> queryImagePaths(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri imgUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.MIME_TYPE + "" + MediaStore.Images.Media.MIME_TYPE + ""
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String selectArg[] = {"image/jpg", "image/jpeg", "image/png"};
        Cursor mCursor = contentResolver.query(imgUrl, new String[]{MediaStore.Images.Media.DATA},
                selection, selectArg, MediaStore.Images.Media.DATE_MODIFIED);

        List result = new ArrayList<String>();
        if (mCursor != null) {
            if (mCursor.moveToLast()) {
                result = new ArrayList<String>();
                do {
                    String path = mCursor.getString(0);
                    result.add(path);
                } while (mCursor.moveToPrevious());

            }
            mCursor.close();
        }
        return result;
    }

    private static int countImages(File folder) {
        if (folder == null) {
            return 0;
        }
        int count = 0;
        File files[] = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            boolean isImage = isImageFile(file, headerBuffer);
            if (isImage) {
                count++;
            }
        }
        return count;
    }

    /**
     * Scans the listing from its end and returns the absolute path of the first file that passes
     * isImageFile, or null when none does; queryAlbums calls it only after countImages found at
     * least one image in the folder.
     */
    private static String findLastImage(File folderFile) {
        File[] files = folderFile.listFiles();
        for (int i = files.length - 1; i >= 0; --i) {
            File file = files[i];
            boolean isImage = isImageFile(file, headerBuffer);
            if (isImage) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Walks the image rows newest first and builds one album per parent folder, in the order
     * folders are first met. Example: rows a/3.jpg, b/2.jpg, a/1.jpg (newest first) yield album a
     * then album b, with folder a scanned once.
     */
    public static List<PhotoAlbumItemInfo> queryAlbums(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri imgUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.MIME_TYPE + "" + MediaStore.Images.Media.MIME_TYPE + ""
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String selectArg[] = {"image/jpg", "image/jpeg", "image/png"};
        Cursor mCursor = contentResolver.query(imgUrl, new String[]{MediaStore.Images.Media.DATA},
                selection, selectArg, MediaStore.Images.Media.DATE_MODIFIED);
        List result = new ArrayList<PhotoAlbumItemInfo>();
        if (mCursor != null) {
            if (mCursor.moveToLast()) {
                HashSet<String> registeredPaths = new HashSet<String>();
                result = new ArrayList<PhotoAlbumItemInfo>(mCursor.getCount());
                do {
                    String path = mCursor.getString(0);
                    File file = new File(path);
                    File folderFile = file.getParentFile();
                    // Check whether it is processed.
                    String folderPath = folderFile.getAbsolutePath();
                    // A folder is registered even when it holds no image, so later rows from the
                    // same folder skip the disk scan.
                    if (registeredPaths.contains(folderPath)) {
                        continue;
                    }
                    // The count comes from scanning the folder's files on disk, not from how many
                    // MediaStore rows point into it.
                    int count = countImages(folderFile);
                    if (count > 0) {
                        String firstImage = findLastImage(folderFile);
                        PhotoAlbumItemInfo item =
                                new PhotoAlbumItemInfo(folderPath, count, firstImage);
                        result.add(item);
                    }
                    registeredPaths.add(folderPath);
                } while (mCursor.moveToPrevious());
            }
            mCursor.close();
        }

        return result;
    }

    /**
     * Lists the folder backwards and keeps files that pass isImageFile, building each path as
     * folderPath plus separator plus name; a missing, unreadable or empty folder gives an empty
     * list.
     */
    public static List<String> listImagePaths(String folderPath) {
        List<String> result = new ArrayList<String>();
        File mFolder = new File(folderPath);
        File[] allFiles = mFolder.listFiles();
        if (allFiles == null || allFiles.length == 0) {
            return result;
        }
        for (int i = allFiles.length - 1; i >= 0; --i) {
            boolean isImage = isImageFile(allFiles[i], headerBuffer);
            if (isImage) {
                result.add(folderPath + File.separator + allFiles[i].getName());
            }

        }
        return result;
    }

    /**
     * Rejects small files before opening them, then compares the header's hex form, ignoring case,
     * against each entry of imgeb; an empty header string means the read failed and counts as not
     * an image.
     */
    public static boolean isImageFile(File file, byte[] tempHeaderBytes) {
        // If the size of one image is smaller than 1k, we think it is not a normal image.
        if (file.length() < 1024) {
            return false;
        }

        final String[] imgeb = {"", "", ""};
        // Read header bytes and convert it to hex string.
        String fileHead = readHeaderHex(file, tempHeaderBytes);
        if (TextUtils.isEmpty(fileHead)) {
            return false;
        }
        // Check the header of this file with the valid headers.
        boolean imageHeader = false;
        for (int i = 0; i < imgeb.length; i++) {
            if (fileHead.equalsIgnoreCase(imgeb[i])) {
                imageHeader = true;
                break;
            }
        }
        return imageHeader;

    }

    /**
     * Any exception during open or read is swallowed, leaving fileHead empty, which isImageFile
     * treats as not an image; the stream is closed in finally either way.
     */
    private static String readHeaderHex(File file, byte[] headerByteBuffer) {
        BufferedInputStream inputStream = null;
        String fileHead = "";
        try {
            // Zeroing a reused buffer keeps bytes from a previous file from surviving when this
            // read returns fewer bytes.
            if (headerByteBuffer == null || headerByteBuffer.length <= 0) {
                headerByteBuffer = new byte[4];
            } else {
                // Reuse the given buffer.
                clearBytes(headerByteBuffer);
            }
            inputStream = new BufferedInputStream(new FileInputStream(file));
            // Copy the first bytes to byte array.
            inputStream.read(headerByteBuffer);
            // Convert bytes to hex string.
            fileHead = bytesToHex(headerByteBuffer);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
        return fileHead;
    }

    private static boolean clearBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        Arrays.fill(bytes, (byte) 0);
        return true;
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return toHexString(bytes, 0, bytes.length);
    }

    /**
     * Writes two characters per byte, high nibble first: for (byte) 0xD8 the sign-extended int
     * masked with 0xF0 gives 0xD0, shifted right by 4 gives index 13, and the low nibble gives
     * index 8. Out-of-range arguments return an empty string.
     */
    private static String toHexString(byte[] b, int offset, int len) {
        if (b == null || offset < 0 || len <= 0 || b.length == 0
                || (offset + len) > b.length) {
            return "";
        }
        // Sized from the whole array rather than len; bytesToHex always passes the full range, so
        // every slot is filled, e.g. 4 bytes give 8 characters.
        char[] cs = new char[b.length * 2];
        int index = 0;
        for (int i = offset, end = i + len; i < end; ++i) {
            byte bb = b[i];
            cs[index++] = hexDigits[(bb & 0xF0) >> 4];
            cs[index++] = hexDigits[bb & 0xF];
        }
        return new String(cs);
    }
}
