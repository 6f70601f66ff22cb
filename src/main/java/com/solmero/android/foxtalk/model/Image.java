package com.solmero.android.foxtalk.model;

import com.solmero.android.drevent.model.Attachment;

/**
 * 图片消息: 发送中的图片有本地路径, 收到的图片有url
 */
public interface Image extends Attachment {

    String getImageUrl();

    void setImageUrl(String imageUrl);

    String getImagePath();

    void setImagePath(String imagePath);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);
}
