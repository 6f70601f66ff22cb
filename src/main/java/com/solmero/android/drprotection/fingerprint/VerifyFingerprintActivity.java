/*
 * Runs a fingerprint check in a non-cancelable dialog and returns the outcome to the starting
 * activity as a result. The stage extra only selects the dialog's body text. Success finishes with
 * RESULT_OK. The negative button finishes with RESULT_CANCELED and error -1, and failure code -2
 * replaces the fingerprint dialog with a one-button notice that finishes with RESULT_CANCELED and
 * error -2. Each dialog show is also reported to VdsAgent.
 */
package com.solmero.android.drprotection.fingerprint;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.solmero.android.component.BaseActivity;
import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.utils.FingerprintCallback;
import com.solmero.android.drprotection.widget.dialog.CommonDialog;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class VerifyFingerprintActivity extends BaseActivity {
    private FingerprintDialogFragment fingerprintDialog;
    /**
     * Read from the intent extra in onCreate, defaulting to 1 when absent.
     */
    private int stage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stage = getIntent().getIntExtra("extra_verify_fingerprint_stage", 1);

        int contentId;
        // Stages 1 and 2 each have their own text; any other value uses the disable text.
        if (stage == 1) {
            contentId = R.string.drprotection_verify_fingerprint_dialog_set_new_content;
        } else if (stage == 2) {
            contentId = R.string.drprotection_verify_fingerprint_dialog_switch_to_gesture;
        } else {
            contentId = R.string.drprotection_verify_fingerprint_dialog_disable_content;
        }
        fingerprintDialog = FingerprintDialogFragment.newInstance(1)
                .setDialogTitle(getString(R.string.drprotection_fingerprint_title))
                .setDialogContent(getString(contentId))
                .setNegativeClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int which) {
                        VdsAgent.onClick(this, dialogInterface, which);
                        // Only the negative button ends the activity here; the -1 extra lets the
                        // caller tell this cancel apart from the -2 case.
                        if (which == Dialog.BUTTON_NEGATIVE) {
                            finishWithError(-1);
                        }
                    }
                });
        // With cancel disabled, back presses and outside touches cannot dismiss the dialog, so it
        // closes only through its button or the callback.
        fingerprintDialog.setCancelable(false);
        fingerprintDialog.setCallback(new FingerprintCallback() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Code -2 swaps to the notice dialog, -1 is ignored, and other codes show the
                // message as a toast while the fingerprint dialog stays up.
                if (errorCode == -2) {
                    showTooManyAttemptsDialog();
                } else if (errorCode != -1) {
                    ToastUtil.show(VerifyFingerprintActivity.this, errorMessage);
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = VerifyFingerprintActivity.class.getSimpleName();
        fingerprintDialog.show(fragmentManager, tag);
        // After the normal show, the agent is told about it only if its class check matches the
        // DialogFragment show signature.
        if (VdsAgent.isRightClass("com/solmero/android/drprotection/fingerprint/FingerprintDialogFragment", "show",
                "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                "android/support/v4/app/DialogFragment")) {
            VdsAgent.showDialogFragment(fingerprintDialog, fragmentManager, tag);
        }
        // Guarded because the activity may have no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void finishWithError(int error) {
        // Callers read the error under extra_verify_fingerprint_error; for example, the negative
        // button yields RESULT_CANCELED with value -1.
        Intent data = new Intent();
        data.putExtra("extra_verify_fingerprint_error", error);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private void showTooManyAttemptsDialog() {
        // Allowing state loss lets the dismissal go through even after the activity has saved its
        // state, where a plain dismiss would throw.
        fingerprintDialog.dismissAllowingStateLoss();
        // Only the negative button is visible, so its click is the one way out, and it finishes
        // with error -2.
        CommonDialog dialog = new CommonDialog(this).setContent(R.string.drprotection_verify_fingerprint_dialog_failed_too_many_content)
                .setVisibleButtons(new int[]{Dialog.BUTTON_NEGATIVE})
                .setButtonText(Dialog.BUTTON_NEGATIVE, R.string.drprotection_message_i_know)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        if (which == Dialog.BUTTON_NEGATIVE) {
                            finishWithError(-2);
                        }
                    }
                });
        dialog.setTitle(getString(R.string.drprotection_verify_fingerprint_dialog_failed_too_many_title));
        dialog.setOwnerActivity(VerifyFingerprintActivity.this);
        // The dialog is shown only when it has an owner activity that is not finishing.
        if (dialog.getOwnerActivity() == null || dialog.getOwnerActivity().isFinishing()) {
        } else {
            dialog.show();
            // report the shown window to the analytics agent, once
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/solmero/android/drprotection/widget/dialog/CommonDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/solmero/android/drprotection/widget/dialog/CommonDialog", "show",
                    "()V", "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/solmero/android/drprotection/widget/dialog/CommonDialog", "show",
                    "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/solmero/android/drprotection/widget/dialog/CommonDialog", "show",
                    "()V", "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            }
        }
    }


}
