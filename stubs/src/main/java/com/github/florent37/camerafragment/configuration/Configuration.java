/*
 * A small replacement of CameraFragment (com.github.florent37.camerafragment) for this project:
 * which camera, what to capture and in what quality.
 */
package com.github.florent37.camerafragment.configuration;

import java.io.Serializable;

public final class Configuration implements Serializable {
    public static final int CAMERA_FACE_FRONT = 6;
    public static final int CAMERA_FACE_REAR = 7;

    public static final int MEDIA_ACTION_VIDEO = 100;
    public static final int MEDIA_ACTION_PHOTO = 101;
    public static final int MEDIA_ACTION_UNSPECIFIED = 102;

    public static final int MEDIA_QUALITY_AUTO = 10;
    public static final int MEDIA_QUALITY_LOW = 11;
    public static final int MEDIA_QUALITY_MEDIUM = 12;
    public static final int MEDIA_QUALITY_HIGH = 13;
    public static final int MEDIA_QUALITY_HIGHEST = 14;
    public static final int MEDIA_QUALITY_LOWEST = 15;

    private int camera = CAMERA_FACE_REAR;
    private int mediaAction = MEDIA_ACTION_UNSPECIFIED;
    private int mediaQuality = MEDIA_QUALITY_AUTO;

    public int getCamera() {
        return camera;
    }

    public int getMediaAction() {
        return mediaAction;
    }

    public int getMediaQuality() {
        return mediaQuality;
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Builder setMediaAction(int mediaAction) {
            configuration.mediaAction = mediaAction;
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            configuration.mediaQuality = mediaQuality;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
