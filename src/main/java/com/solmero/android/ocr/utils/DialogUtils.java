/*
 * Shows a loading dialog that cannot be cancelled and is bound to an owner activity, and dismisses
 * it later. Both operations act only while that activity exists and is not finishing.
 */
package com.solmero.android.ocr.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;

import com.solmero.android.dialog.LoadingDialog;
import com.growingio.android.sdk.agent.VdsAgent;

public class DialogUtils {

    public static Dialog showLoadingDialog(@NonNull Activity ownerActivity, String message) {
        Dialog dialog = new LoadingDialog(ownerActivity);

        dialog.setOwnerActivity(ownerActivity);
        dialog.setTitle(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // When the activity is finishing, the dialog is still created and returned but never
        // shown.
        if (dialog.getOwnerActivity() != null
                && !dialog.getOwnerActivity().isFinishing()) {
            dialog.show();
            // Report the shown dialog to the analytics agent
            if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
            }
        }

        return dialog;
    }

    public static void dismissLoadingDialog(@NonNull Dialog dialog) {
        // Dismissal is skipped when the owner is missing or finishing, mirroring the condition
        // used when showing.
        if (dialog.getOwnerActivity() != null
                && !dialog.getOwnerActivity().isFinishing()) {
            dialog.dismiss();
        }
    }
}
