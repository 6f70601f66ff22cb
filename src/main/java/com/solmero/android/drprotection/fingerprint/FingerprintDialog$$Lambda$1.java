package com.solmero.android.drprotection.fingerprint;

import android.content.DialogInterface;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Turns a view click into a negative-button click on the held dialog.
 */
final/* lambda */class FingerprintDialog$$Lambda$1 implements View.OnClickListener {

    private DialogInterface.OnClickListener listener;

    private FingerprintDialog dialog;

    @Override
    @Instrumented
    public void onClick(android.view.View view) {
        VdsAgent.onClick(this, view);
        // With no listener, the click only reaches VdsAgent.
        if (listener != null)
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
