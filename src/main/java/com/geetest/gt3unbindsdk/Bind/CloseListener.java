/*
 * Called when the success animation ends. It dismisses the dialog first and then sends
 * onSuccessClose if a listener is set.
 */
package com.geetest.gt3unbindsdk.Bind;

class CloseListener implements GT3View.GtListener {
    final CaptchaDialog dialog;

    CloseListener(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClose() {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onSuccessClose();
        }
    }
}
