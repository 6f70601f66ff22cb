/*
 * Face recognition record bound by Jackson. Two getter names differ from the JSON keys:
 * getFaceRecognId returns the value of "id", and getChannel returns "faceReconChannel". The score
 * is a double and reads as 0.0 when absent.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 人脸识别实体类
 *
 */
public class FaceVerifyEntity implements Entity {

    @JsonProperty
    private String faceReconChannel;
    @JsonProperty
    private long id;
    @JsonProperty
    private long gmtCreate;
    @JsonProperty
    private long gmtUpdate;
    /**
     * A double, so fractional scores are kept as sent.
     */
    @JsonProperty
    private double faceReconScore;
    @JsonProperty
    private String faceReconStatus;


    /**
     * Returns the field bound from the JSON key "id".
     */
    public long getFaceRecognId() {
        return id;
    }

    public double getFaceReconScore() {
        return faceReconScore;
    }

    public String getFaceReconStatus() {
        return faceReconStatus;
    }

    /**
     * Returns faceReconChannel under a shorter name.
     */
    public String getChannel() {
        return faceReconChannel;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtUpdate() {
        return gmtUpdate;
    }

}
