/*
 * Dialog holding title, content, icon and negative-button views bound through the Res annotation,
 * plus an adapter that turns a view click into a DialogInterface negative-button callback.
 */
package com.solmero.android.drprotection.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solmero.android.common.viewholder.Res;

/**
 * dialog of user fingerprint.
 *
 */
public class FingerprintDialog extends Dialog {

    @Res
    private TextView txtTitle, txtContent;
    @Res
    private ImageView imgIcon;
    @Res
    private Button btnNegative;

    protected FingerprintDialog() {
        super(null);
    }

    public static class Builder {
    }

    /**
     * Adapts View.OnClickListener to DialogInterface.OnClickListener, reporting BUTTON_NEGATIVE
     * together with the stored dialog.
     */
    static final class NegativeButtonClickListener implements View.OnClickListener {

        private DialogInterface.OnClickListener listener;

        private FingerprintDialog dialog;

        @Override
        @Instrumented
        public void onClick(View view) {
            // Passes the click to VdsAgent before any listener runs.
            VdsAgent.onClick(this, view);
            // With no listener set, the click is ignored.
            if (listener != null)
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
