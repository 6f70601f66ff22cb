/*
 * Shows an alert dialog in which the user types a captcha read from a network image. The dialog
 * message comes from the "title" argument. The callback is taken from the parent fragment if it
 * implements CaptchaDialogCallBack, and otherwise from the activity. Submit trims the text,
 * ignores empty input and passes the text to the callback without closing the dialog, while the
 * cancel button dismisses it. Tapping the image reloads it, and touching the input clears the tip
 * text.
 */
package com.solmero.android.account.register.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.account.R;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.NetImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CaptchaDialogFragment extends DialogFragment {

    private CaptchaViewHolder viewHolder;
    private AlertDialog dialog;
    private CaptchaDialogCallBack callBack;
    /**
     * Last trimmed captcha that passed the empty check in onClick.
     */
    private String captcha;
    /**
     * Called from onDismiss when it is set.
     */
    private OnDismissCallBack dismissCallBack;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("title");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.drregister_dialog_captcha, null);
        // The callback must be resolved before the view holder is built, because the holder's
        // constructor loads the image and registers callBack as the load listener.
        if (getParentFragment() instanceof CaptchaDialogCallBack) {
            callBack = (CaptchaDialogCallBack) getParentFragment();
        } else if (getActivity() instanceof CaptchaDialogCallBack) {
            callBack = (CaptchaDialogCallBack) getActivity();
        }
        viewHolder = new CaptchaViewHolder(view);
        viewHolder.setMessage(message);
        builder.setView(view);
        dialog = builder.create();

        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DR_Anim_Dialog;
        // Keeps the keyboard shown and pans the window so the input stays visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallBack != null) {
            dismissCallBack.onDismissed();
        }
    }

    /**
     * Implementers also receive image load success events from the captcha image.
     */
    public interface CaptchaDialogCallBack extends NetImageView.OnImageLoadSuccessListener{
        public void onCaptchaSubmit(String result);
    }

    public interface OnDismissCallBack {
        public void onDismissed();
    }

    class CaptchaViewHolder extends AutomaticViewHolder implements View.OnClickListener, View.OnTouchListener {
        @Res
        private TextView tvMsg;
        @Res
        private TextView tvTip;
        @Res
        private MyEditText editCaptcha;
        @Res
        private NetImageView imgCaptcha;
        @Res
        private Button btnNegative;
        @Res
        private Button btnPositive;

        public CaptchaViewHolder(View rootView) {
            // The @Res fields are used right after this call, so the superclass constructor must
            // bind them.
            super(rootView);
            loadCaptchaImage();
            editCaptcha.getEditText().setOnTouchListener(this);
            imgCaptcha.setOnClickListener(this);
            btnNegative.setOnClickListener(this);
            btnPositive.setOnClickListener(this);
        }

        public void setMessage(CharSequence msg) {
            tvMsg.setText(msg);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (callBack == null) {
                // A null callback is only logged; the click still goes on, and a submit then
                // reaches no one.
                Log.debug(CaptchaDialogFragment.class.getSimpleName(), "callBack is null");
            }

            if (v == imgCaptcha) {
                loadCaptchaImage();
            } else if (v == btnPositive) {
                captcha = editCaptcha.getText().toString().trim();
                if (TextUtils.isEmpty(captcha)) {
                    // Blank or whitespace-only input is dropped without feedback.
                    return;
                }

                if (callBack != null) {
                    callBack.onCaptchaSubmit(captcha);
                }
            } else if (v == btnNegative) {
                CaptchaDialogFragment.this.dismiss();
            }
        }

        private void loadCaptchaImage() {
            // Builds the image address from a string resource through UrlBuilder; each call,
            // including a tap on the image, requests the image again.
            imgCaptcha.setImageUrl(UrlBuilder.buildUrl(CaptchaDialogFragment.this.getString(R.string.drregister_captcha)), false, 0);
            // The listener is registered on every load, so it follows the current callBack.
            imgCaptcha.setOnImageLoadSuccessListener(callBack);
            clearTip();
        }

        public void clearTip() {
            tvTip.setText("");
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            clearTip();
            // Returning false leaves the touch to the edit text, so focus and cursor placement
            // still work.
            return false;
        }
    }
}
