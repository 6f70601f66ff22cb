// A stand-in for the Cytalin liveness view SDK: the screen part that takes the ID card picture with
// the camera and its card detector. Neither is driven here: the fragment shows an empty dark frame
// and hands on no picture, as the SDK's does on a device without a usable camera.
package com.cytalin.face.livenessdetectionviewsdk.imagecapturer;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;

public class CaptureImageFragment extends Fragment {
    public static final String TAG = CaptureImageFragment.class.getSimpleName();

    /** type: 0 for the front of the card, 1 for the back. */
    public static CaptureImageFragment newInstance(AccessInfo accessInfo, int type) {
        return new CaptureImageFragment();
    }

    /** Sets who hears the pictures taken; none are taken here. */
    public void setArgs(Context context, OnImageCapturedEventListener listener) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        return frame;
    }
}
