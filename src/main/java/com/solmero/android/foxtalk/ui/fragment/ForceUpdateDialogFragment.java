/*
 * Blocking notice that closes the screen. It shows a message with a single confirm button and
 * can't be cancelled, and confirming finishes the hosting activity. The message is passed through
 * show and kept across recreation in the saved-state bundle.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.solmero.android.foxtalk.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ForceUpdateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private String message;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the field is null and the message is read back from the bundle; a
        // message already set by show takes precedence.
        if (savedInstanceState != null && message == null) {
            message = savedInstanceState.getString("message");
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setTitle(R.string.foxtalk_title_info)
                .setPositiveButton(R.string.foxtalk_button_confirm, this)
                .setCancelable(false)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @Override
    public void show(FragmentManager fm, String message) {
        this.message = message;
        super.show(fm, "ForceUpdate");
        VdsAgent.showDialogFragment(this, fm, "ForceUpdate");
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // Confirm ends the hosting activity rather than just dismissing.
        getActivity().finish();
    }
}
