package com.solmero.android.ocr.facedetect.exception;

/**
 * 没有集成任何人脸检测sdk
 */
public class UnknowFaceDetectSdkException extends RuntimeException {

    public UnknowFaceDetectSdkException(String message) {
        super(message);
    }
}
