/*
 * A dialog that asks for an SMS verification code during login: the user types the code, can
 * request a resend through the countdown button, and confirms or cancels. Views are bound to the
 * @Res fields by AutomaticViewHolderUtil, and the button bar comes from a ViewStub. Every user
 * action goes to the Callback, which must be set with setCallback before any click. The dialog
 * neither dismisses itself nor checks the code.
 */
package com.solmero.android.account.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.account.R;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.VerifyCodeButton;

public class LoginSmsDialog extends Dialog implements VerifyCodeButton.OnSendListener {
    @Res
    private MyEditText etCaptcha;
    @Res
    private VerifyCodeButton btnCaptcha;
    @Res
    private ViewStub buttonBarStub;
    @Res
    private TextView txtContent;
    @Res
    private TextView txtError;

    private android.widget.Button negativeButton;
    private Button positiveButton;

    private Callback callback;

    public LoginSmsDialog(Context context) {
        super(context, R.style.DR_CommonDialog);
        setContentView(R.layout.drlogin_dialog_smscode);
        // Must run after setContentView and before any @Res field is touched, since those fields
        // stay null until bound.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));

        // Lets a long tip scroll inside its TextView.
        txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The layout must be set before inflate(); the stub then replaces itself with this button
        // bar and returns it.
        buttonBarStub.setLayoutResource(R.layout.drdialog_button_bar_h);
        View buttonView = buttonBarStub.inflate();

        negativeButton = (Button) buttonView.findViewById(R.id.btnNegative);
        positiveButton = (Button) buttonView.findViewById(R.id.btnPositive);
        // Hiding the neutral button leaves only cancel and confirm.
        buttonView.findViewById(R.id.btnNeutral).setVisibility(View.GONE);

        // Confirm starts disabled; the watcher below is given this button and the inner edit text
        // of the code field.
        positiveButton.setEnabled(false);
        etCaptcha.addTextChangedListener(new MyTextWatcher(positiveButton, etCaptcha.getEditText()));

        negativeButton.setOnClickListener(this::onNegativeClick);
        btnCaptcha.setOnSendListener(this);

        positiveButton.setOnClickListener(this::onPositiveClick);

        txtError.setVisibility(View.GONE);
        txtContent.setText(R.string.drlogin_dialog_tipSecurity);
        // The countdown starts as soon as the dialog is built, before the user has pressed resend.
        btnCaptcha.startCountDown();
    }

    private void onNegativeClick(View v) {
        callback.onCancel(this);
    }

    private void onPositiveClick(View v) {
        // The code is passed exactly as typed, with no trimming.
        callback.onConfirm(this, etCaptcha.getText().toString());
    }

    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }

    public void showError(CharSequence error) {
        txtError.setText(error);
        txtError.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        txtError.setVisibility(View.GONE);
    }

    @Override
    public void onSend(VerifyCodeButton button) {
        // Restarts the countdown, then asks the callback to send a new SMS.
        btnCaptcha.startCountDown();
        callback.onSendCaptcha(this);
    }

    public void setCaptcha(String captcha) {
        // etCaptcha is bound in the constructor, so this check only matters if binding left it
        // unset.
        if (etCaptcha != null) {
            etCaptcha.setText(captcha);
        }
    }

    public interface Callback {
        void onConfirm(LoginSmsDialog dialog, String captcha);

        void onCancel(LoginSmsDialog dialog);

        void onSendCaptcha(LoginSmsDialog dialog);
    }
}
