package com.solmero.android.borrow.ui.repayment;

import com.solmero.android.borrow.ui.dialog.SmsCodeDialog;

/**
 * This listener forwards the SMS dialog's actions to the activity.
 */
class RepaymentActivity$2 implements SmsCodeDialog.OnKeyDownListener {

    RepaymentActivity activity;
    @Override
    public void onConfirm(String code) {
        RepaymentActivity.confirmRepay(activity, code);
    }

    @Override
    public void onResend() {
        // Resending submits again, replacing transactionId.
        activity.submitRepayment();
    }
}
