package com.solmero.android.ocr.facedetect;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * 一种人脸检测sdk的启动方式
 */
interface IFaceDetect {

    void startForResult(@NonNull Fragment fragment, int reqCode, @Nullable FaceDetectOptions options);

    void startForResult(@NonNull Activity act, int reqCode, @Nullable FaceDetectOptions options);
}
