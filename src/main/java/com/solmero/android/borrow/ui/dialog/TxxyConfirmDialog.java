/*
 * Shows a confirm/cancel dialog built from the dialog_txxy_confirm layout. Confirm calls the
 * listener set through setOnConfirmListener, if one is set, and then dismisses. Cancel only
 * dismisses.
 */
package com.solmero.android.borrow.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.borrow.R;

/**
 * Txxy confirm dialog.
 *
 */

public class TxxyConfirmDialog extends BaseDialogFragment {

    /**
     * Stays null until setOnConfirmListener is called, and a null listener just skips the
     * callback.
     */
    private OnConfirmListener confirmListener;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull  LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_txxy_confirm, container, false);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this::onConfirmClick);
        view.findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClick);
        this.setCancelable(true);
        return view;
    }

    private void onConfirmClick(View view) {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
        // Dismissing with state loss allowed keeps a click that lands after the host saved its
        // state from throwing.
        dismissAllowingStateLoss();
    }

    private void onCancelClick(View view) {
        dismissAllowingStateLoss();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
