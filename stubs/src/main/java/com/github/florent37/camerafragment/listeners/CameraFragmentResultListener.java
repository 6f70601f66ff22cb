/*
 * A small replacement of CameraFragment (com.github.florent37.camerafragment) for this project:
 * the result of a capture.
 */
package com.github.florent37.camerafragment.listeners;

public interface CameraFragmentResultListener {
    void onVideoRecorded(String filePath);

    void onPhotoTaken(byte[] bytes, String filePath);
}
