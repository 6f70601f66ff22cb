/*
 * A small replacement of CameraFragment (com.github.florent37.camerafragment) for this project: a
 * fragment that shows the camera's preview (android.hardware.Camera) and takes photos into a
 * file. It records no video.
 */
package com.github.florent37.camerafragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = "CameraFragment";
    private static final String ARG_CONFIGURATION = "camera_fragment_configuration";

    private Configuration configuration;
    private SurfaceHolder surface;
    private Camera camera;
    private int cameraId = -1;

    public static CameraFragment newInstance(Configuration configuration) {
        CameraFragment fragment = new CameraFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_CONFIGURATION, configuration);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = (Configuration) getArguments().getSerializable(ARG_CONFIGURATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Takes a photo, writes it to directoryPath/fileName.jpg and hands both to the listener. */
    public void takePhotoOrCaptureVideo(final CameraFragmentResultListener listener, String directoryPath, String fileName) {
        if (configuration.getMediaAction() == Configuration.MEDIA_ACTION_VIDEO) {
            throw new UnsupportedOperationException("This CameraFragment records no video");
        }
        if (camera == null) {
            Log.w(TAG, "No camera is open");
            return;
        }
        final File file = new File(directoryPath, fileName + ".jpg");
        camera.takePicture(null, null, (data, taken) -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Log.e(TAG, "Cannot write " + file, e);
            }
            taken.startPreview();
            listener.onPhotoTaken(data, file.getAbsolutePath());
        });
    }

    private void openCamera() {
        int facing = configuration.getCamera() == Configuration.CAMERA_FACE_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The camera facing the configured way, else the first one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        cameraId = Camera.getNumberOfCameras() > 0 ? 0 : -1;
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        if (cameraId == -1) {
            Log.w(TAG, "The device has no camera");
            return;
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = pictureSize(parameters.getSupportedPictureSizes());
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        startPreview();
    }

    /** The largest size whose short side fits the quality (480, 720, 1080 lines; no limit for auto and highest). */
    private Camera.Size pictureSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int quality = configuration.getMediaQuality();
        int limit = quality == Configuration.MEDIA_QUALITY_LOWEST ? 0
                : quality == Configuration.MEDIA_QUALITY_LOW ? 480
                : quality == Configuration.MEDIA_QUALITY_MEDIUM ? 720
                : quality == Configuration.MEDIA_QUALITY_HIGH ? 1080 : Integer.MAX_VALUE;
        Camera.Size best = null;
        Camera.Size smallest = sizes.get(0);
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (area < smallest.width * smallest.height) {
                smallest = size;
            }
            if (Math.min(size.width, size.height) <= limit && (best == null || area > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    private void startPreview() {
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(surface);
            camera.setDisplayOrientation(displayOrientation());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Cannot start the preview", e);
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
