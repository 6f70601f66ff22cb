package com.solmero.android.ocr.facedetect.exception;

/**
 * 找不到指定的人脸检测sdk
 */
public class FindTargetSdkException extends RuntimeException {

    public FindTargetSdkException(String message) {
        super(message);
    }
}
