/*
 * Loading dialog whose close button appears only while it is cancelable and cancels the dialog
 * when pressed.
 */
package com.solmero.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.solmero.android.widgets.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 加载对话框
 *
 */
public class LoadingDialog extends Dialog implements View.OnClickListener {

    private ImageButton closeButton;

    public LoadingDialog(Context context) {
        super(context, R.style.DR_Loading);
        setContentView(R.layout.drdialog_layout_loading);

        closeButton = (ImageButton) findViewById(R.id.imgCancel);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void setCancelable(boolean flag) {
        // Keeps the close button in step with cancelability, so a non-cancelable loading dialog
        // offers no close button.
        if (flag) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        super.setCancelable(flag);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == closeButton) {
            // cancel() rather than dismiss() so the OnCancelListener runs; MyLoading relies on it
            // to reset its count.
            super.cancel();
        }
    }
}
