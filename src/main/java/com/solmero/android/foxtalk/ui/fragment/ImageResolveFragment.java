/*
 * Headless fragment that turns the user's image choice into a compressed image. pickImage adds it
 * to the activity and sets the listener, then onCreate shows ImageOptionDialogFragment with this
 * fragment as its listener. A gallery pick, or a camera capture after a camera permission check,
 * starts with startActivityForResult. A successful result is compressed by CompressOnSubscribe,
 * with 800 and 800 as its size arguments, inside a TaskFragment before being delivered to
 * OnImageReadyListener. Cancellation, denial, missing apps, failed results and task errors remove
 * the fragment, as does delivering a camera image.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;

import com.solmero.android.drevent.utils.TimeUtils;
import com.solmero.android.drsocket.utils.Logger;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.util.CompressOnSubscribe;
import com.solmero.android.foxtalk.util.FileUtils;
import com.solmero.android.foxtalk.util.PermissionUtils;
import com.solmero.android.foxtalk.util.ToastUtils;
import com.solmero.android.foxtalk.util.task.TaskFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@Instrumented
public class ImageResolveFragment extends Fragment implements ImageOptionDialogFragment.OnImageOptionSelectedListener {

    /**
     * Receives the compressed image; pickImage sets it right after committing the add transaction.
     */
    private OnImageReadyListener listener;
    /**
     * File Uri the camera writes into; it stays null when the capture file can't be created, which
     * captureFromCamera checks.
     */
    private Uri imageUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment has no UI, so it reports itself as not visible to the user.
        setUserVisibleHint(false);
        // Retaining the instance keeps the listener and imageUri when the activity is recreated,
        // for example on rotation while the camera app is open.
        setRetainInstance(true);

        // The capture Uri is prepared up front so it exists before the camera option is chosen; an
        // IOException just leaves it null.
        try {
            imageUri = FileUtils.getCaptureUri(getActivity(), "temp");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // grant the capture intent read and write permission on the image uri
        PermissionUtils.grantUriPermissionToIntent(getContext(), intent, imageUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // onCreate runs only once the asynchronous add transaction executes, by which time
        // setListener has already run.
        new ImageOptionDialogFragment().showWithListener(getFragmentManager(), "ImageOption", this);
    }

    /**
     * Each request gets its own fragment instance, which removes itself when its flow ends.
     */
    public static void pickImage(FragmentActivity activity, OnImageReadyListener listener) {
        new ImageResolveFragment()
                .attachTo(activity)
                .setListener(listener);
    }

    private ImageResolveFragment attachTo(FragmentActivity activity) {
        // Added with no container and no tag, because the fragment has no view.
        activity.getSupportFragmentManager().beginTransaction().add(this, null).commit();
        return this;
    }

    private ImageResolveFragment setListener(OnImageReadyListener listener) {
        this.listener = listener;
        return this;
    }

    private void removeSelf() {
        // commitAllowingStateLoss lets removal go through even after the activity's state was
        // saved, as can happen in callbacks that arrive while returning from the picker or camera.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onOptionSelected(int option) {
        // Option 0 is the gallery. Option 1 is the camera: it starts directly when permission is
        // granted, otherwise after the request is answered in onRequestPermissionsResult.
        switch (option) {
            case 0:
                pickFromGallery();
                break;
            case 1:
                int res = PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (res == PermissionChecker.PERMISSION_GRANTED) {
                    captureFromCamera();
                } else {
                    // Code 0 here is the permission request code, kept apart from the activity
                    // request codes used below.
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // An empty results array, as when the request is interrupted, counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                captureFromCamera();
            } else {
                ToastUtils.showToast(getContext(), R.string.foxtalk_capture_permission_denied);
                removeSelf();
            }
        }
    }

    private void pickFromGallery() {
        // If starting the picker fails, for example because no app handles ACTION_PICK for images,
        // the fragment removes itself and logs a warning. Request code 0 marks a gallery result.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 0);

        } catch (Exception e) {
            removeSelf();
            Logger.logWarning("ImageResolveFragment", "没有找到要启动的图片选择程序");
        }
    }

    private void captureFromCamera() {
        // Without a target Uri the camera has nowhere to write the photo, so the flow ends here.
        if (imageUri == null) {
            removeSelf();
            Logger.logWarning("ImageResolveFragment", "capture file could not be created");
            return;
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write into imageUri, which is why case 1 below reads
            // the photo from imageUri rather than from the result Intent. Request code 1 marks a
            // camera result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            removeSelf();
            Logger.logWarning("ImageResolveFragment", "没有找到要启动的照相程序");
        }
    }

    @Override
    public void onOptionCancelled() {
        removeSelf();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick or capture ends the flow.
        if (resultCode != Activity.RESULT_OK) {
            removeSelf();
            return;
        }

        final FragmentActivity activity = getActivity();
        switch (requestCode) {
            case 0:
                if (listener != null) {
                    // The picked Uri is compressed into a cache file named compressed_ plus the
                    // current time. The result map is keyed by source Uri, so the same
                    // data.getData() value finds the image.
                    TaskFragment.execute(activity,
                            Flowable.create(new CompressOnSubscribe(
                                    activity,
                                    data.getData(),
                                    new File(FileUtils.getCacheDirectory(activity), String.format("compressed_%d", TimeUtils.getCurrentTime())),
                                    800,
                                    800
                            ), BackpressureStrategy.BUFFER),
                            new TaskFragment.OnTaskCompleteListener<Map<Uri, CompressOnSubscribe.CompressedImageInfo>>() {
                        @Override
                        public void onTaskComplete(Map<Uri, CompressOnSubscribe.CompressedImageInfo> result) {
                            CompressOnSubscribe.CompressedImageInfo imageInfo = result.get(data.getData());
                            listener.onImageReady(imageInfo);
                            removeSelf();
                        }
                    }, new TaskFragment.OnTaskErrorListener() {
                        @Override
                        public void onTaskError(Throwable e) {
                            e.printStackTrace();
                            // On error the fragment removes itself without telling the listener.
                            removeSelf();
                        }
                    }, true);
                }
                break;
            case 1:
                // Same compression as the gallery case, but the source is imageUri, the file the
                // camera wrote.
                TaskFragment.execute(activity,
                        Flowable.create(new CompressOnSubscribe(
                                activity,
                                imageUri,
                                new File(FileUtils.getCacheDirectory(activity), String.format("compressed_%d", TimeUtils.getCurrentTime())),
                                800,
                                800
                        ), BackpressureStrategy.BUFFER),
                        new TaskFragment.OnTaskCompleteListener<Map<Uri, CompressOnSubscribe.CompressedImageInfo>>() {
                            @Override
                            public void onTaskComplete(Map<Uri, CompressOnSubscribe.CompressedImageInfo> result) {
                                // Looked up by imageUri, the same Uri handed to the compressor.
                                // Here the listener is checked at delivery rather than before
                                // starting the task.
                                CompressOnSubscribe.CompressedImageInfo imageInfo = result.get(imageUri);
                                if (listener != null) {
                                    listener.onImageReady(imageInfo);
                                }
                                removeSelf();
                            }
                        }, new TaskFragment.OnTaskErrorListener() {
                            @Override
                            public void onTaskError(Throwable e) {
                                e.printStackTrace();
                                removeSelf();
                            }
                        }, true);
                break;
        }
    }

    /**
     * Same VdsAgent lifecycle forwarding as BaseFragment, repeated because this class extends
     * Fragment directly.
     */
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

    /**
     * Callback for the finished image, called at most once per fragment after compression
     * completes.
     */
    public interface OnImageReadyListener {
        void onImageReady(CompressOnSubscribe.CompressedImageInfo imageInfo);
    }
}
