package com.solmero.android.drevent.model;

import android.os.Parcelable;

/**
 * 消息的附件(文本, 图片, 语音, 位置等)
 */
public interface Attachment extends Parcelable {

    /**
     * @return 附件类型, 如 TEXT, IMG, AUDIO, location
     */
    String getType();

    /**
     * @return 附件的二级类型
     */
    String getSecondType();
}
