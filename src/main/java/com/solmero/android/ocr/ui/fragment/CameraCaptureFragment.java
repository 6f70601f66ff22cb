/*
 * Shows a rear-camera photo preview for scanning one side of a card, with an outline mask and a
 * prompt drawn over it. `newInstance` stores the side flag in the arguments and `onCreate` reads
 * it back. `onCreateView` then uses the flag to pick the mask drawable and the prompt text.
 * `onActivityCreated` puts a camera child fragment into the layout's `ftCamera` container, so it
 * must run after the view has been inflated. A capture tap writes a photo into the cache directory
 * and hands the image bytes to the image listener. A cancel tap only notifies the cancel listener,
 * and if the host never sets a listener the event is dropped.
 */
package com.solmero.android.ocr.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.ocr.card.R;
import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

@Instrumented
public class CameraCaptureFragment extends Fragment implements View.OnClickListener, CameraFragmentResultListener {
    private static final String EXTRA_UI_TYPE = "extra_scan_ui_type";
    private int uiType;

    public static CameraCaptureFragment newInstance(boolean front) {
        CameraCaptureFragment cf = new CameraCaptureFragment();
        Bundle bundle = new Bundle();
        // The flag maps `front == true` to 0 and `false` to 1. Every later check compares against
        // 0, so any non-zero value behaves as the back side.
        bundle.putInt(EXTRA_UI_TYPE, front ? 0 : 1);
        cf.setArguments(bundle);
        return cf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments carry no such key, the default 0 selects the front-side mask and
        // prompt.
        uiType = getArguments().getInt(EXTRA_UI_TYPE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager attaches the returned view to the
        // container itself.
        View cv = inflater.inflate(R.layout.drocr_fragment_idcard_scan, container, false);
        captureButton = (ImageButton) cv.findViewById(R.id.ibCapture);
        captureButton.setOnClickListener(this);
        cancelButton = (Button) cv.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        maskView = (ImageView) cv.findViewById(R.id.ivMask);
        // When `uiType` is 0 the `minimum2` skeleton is used; for any other value it is
        // `minimum1`.
        maskView.setImageResource(uiType == 0 ? R.drawable.drocr_idcard_shade_skeleton_minimum2 : R.drawable.drocr_idcard_shade_skeleton_minimum1);
        promptView = (TextView) cv.findViewById(R.id.tvPrompt);
        promptView.setText(uiType == 0 ? R.string.drocr_idcard_scan_hint_front : R.string.drocr_idcard_scan_hint_back);
        return cv;
    }

    /**
     * The view fields are assigned in `onCreateView`, while `cameraFragment` is assigned only in
     * `onActivityCreated`. `onClick` relies on both having run.
     */
    private OnImageCapturedListener imageListener;
    private CameraFragment cameraFragment;
    private TextView promptView;
    private Button cancelButton;
    private ImageButton captureButton;
    private ImageView maskView;

    /**
     * No camera permission check is made here; lint's missing-permission warning is simply
     * suppressed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Configuration configuration = new Configuration.Builder()
                .setCamera(Configuration.CAMERA_FACE_REAR)
                .setMediaAction(Configuration.MEDIA_ACTION_PHOTO)
                .setMediaQuality(Configuration.MEDIA_QUALITY_HIGH)
                .build();
        cameraFragment = CameraFragment.newInstance(configuration);
        // The commit runs synchronously, so the preview is attached before the user can tap
        // capture. Allowing state loss avoids an exception if the activity state has already been
        // saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.ftCamera, cameraFragment, "cameraPreview")
                .commitNowAllowingStateLoss();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Buttons are told apart by identity against the stored references, not by view id.
        if (v == captureButton) {
            File outputDirectory = new File(getActivity().getCacheDir(), "photo_cache_dir");
            // The result of `mkdirs` is ignored; a failure only shows up when the camera fragment
            // tries to write the file.
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }

            // The file name is the current time in milliseconds, with no extension.
            String outputFileName = String.valueOf(System.currentTimeMillis());
            // Passing `this` as the result listener is what routes the finished capture back into
            // `onPhotoTaken`.
            cameraFragment.takePhotoOrCaptureVideo(this, outputDirectory.getAbsolutePath(), outputFileName);
        } else if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    @Override
    public void onPhotoTaken(byte[] bytes, String filePath) {
        if (imageListener != null) {
            imageListener.onImageCaptured(bytes);
        }
    }

    /**
     * The configuration requests photos only, so this callback has nothing to handle.
     */
    @Override
    public void onVideoRecorded(String filePath) {

    }

    public void setImageListener(OnImageCapturedListener imageListener) {
        this.imageListener = imageListener;
    }

    public interface OnImageCapturedListener {
        void onImageCaptured(byte[] jpegBytes);
    }

    private OnCancelListener cancelListener;

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    // Lifecycle hooks forwarded to the analytics agent
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    public interface OnCancelListener {
        void onCancel();
    }

}
