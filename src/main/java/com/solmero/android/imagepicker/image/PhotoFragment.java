/*
 * Displays one image file in a zoomable PhotoView, as a single page of the preview pager.
 */
package com.solmero.android.imagepicker.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.solmero.android.imagepicker.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

@Instrumented
public class PhotoFragment extends Fragment {
    String imagePath;

    /**
     * The path is stored in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static PhotoFragment newInstance(String imagePath) {
        Bundle args = new Bundle();
        args.putString("extra_image_filepath_array", imagePath);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the path stored by newInstance, so the fragment has to be created through that
        // method.
        imagePath = getArguments().getString("extra_image_filepath_array");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drip_fragment_photo, container, false);
        PhotoView preview = (PhotoView) view.findViewById(R.id.ivPreview);
        // Glide decodes the file away from the main thread and binds it to the preview when it is
        // ready.
        Glide.with(getActivity())
                .load(new File(imagePath))
                .into(preview);

        return view;
    }
}
