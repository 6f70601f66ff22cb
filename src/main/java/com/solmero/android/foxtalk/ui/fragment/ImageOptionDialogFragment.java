/*
 * Two-item chooser built from the foxtalk_image_option string array. A tap reports the chosen
 * index to the listener passed to showWithListener. Cancelling reports onOptionCancelled, so the
 * caller learns of either outcome.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.solmero.android.foxtalk.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ImageOptionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private OnImageOptionSelectedListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(R.array.foxtalk_image_option, this)
                .create();
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // With no listener set, the tap is reported to no one.
        if (listener == null) return;

        // Only indices 0 and 1 are forwarded; any other index, as from a longer array, is ignored.
        switch (which) {
            case 0:
                listener.onOptionSelected(0);
                break;
            case 1:
                listener.onOptionSelected(1);
                break;
        }
    }

    public void showWithListener(FragmentManager fm, String tag, OnImageOptionSelectedListener listener) {
        // The listener is set before show, so taps and cancels find it in place.
        this.listener = listener;
        super.show(fm, tag);
        VdsAgent.showDialogFragment(this, fm, tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            // Fires on a back press or outside tap, letting the listener clean up when nothing was
            // chosen.
            listener.onOptionCancelled();
        }
    }

    public interface OnImageOptionSelectedListener {
        /**
         *
         * @param option
         *  0 to pick from image gallery
         *  1 to take photo from camera
         */
        void onOptionSelected(int option);
        void onOptionCancelled();
    }
}
