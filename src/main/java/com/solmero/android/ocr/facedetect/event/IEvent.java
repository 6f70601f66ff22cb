package com.solmero.android.ocr.facedetect.event;

import android.os.Parcelable;

/**
 * 人脸检测事件
 */
public interface IEvent extends Parcelable {
}
