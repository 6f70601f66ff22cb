package com.solmero.android.imagepicker.image;

/**
 * 图像分组信息：文件夹路径（或"所有图片"的名称）、图片数量和封面图片
 */
public class PhotoAlbumItemInfo {
    private final String path;
    private final int count;
    private final String imagePath;

    public PhotoAlbumItemInfo(String path, int count, String imagePath) {
        this.path = path;
        this.count = count;
        this.imagePath = imagePath;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public String getImagePath() {
        return imagePath;
    }
}
