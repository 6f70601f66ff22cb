/*
 * Asks the user to confirm resending a message and passes that message to a listener on
 * confirmation. showResendConfirm sets the message and listener and then shows the fragment.
 * onCreateDialog builds a confirm/cancel alert in which only the confirm button is wired to this
 * fragment.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ResendMessageConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Set only by showResendConfirm; while it is null, confirming does nothing.
     */
    private OnResendMessageConfirmListener listener;

    private Message message;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The negative button has a null listener, so cancel just dismisses the dialog without a
        // callback.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.foxtalk_message_resend_message)
                .setPositiveButton(R.string.foxtalk_button_confirm, this)
                .setNegativeButton(R.string.foxtalk_button_cancel, null)
                .create();
    }

    public void showResendConfirm(FragmentManager fragmentManager, Message message,
                                  OnResendMessageConfirmListener listener) {
        this.message = message;
        this.listener = listener;

        show(fragmentManager, "ResendConfirm");
        VdsAgent.showDialogFragment(this, fragmentManager, "ResendConfirm");
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // Only the positive button registers this class as its listener, so every call here is a
        // confirmation.
        if (listener != null) {
            listener.onResendConfirmed(message);
        }
    }

    /**
     * Implemented by the caller to receive the message once the user confirms the resend.
     */
    public interface OnResendMessageConfirmListener {
        void onResendConfirmed(Message message);
    }
}
