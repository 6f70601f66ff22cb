/*
 * Shows a bottom sheet with SMS captcha, voice captcha and cancel buttons. Each click first
 * dismisses the sheet. The SMS and voice buttons then notify the listener, and any other click
 * only dismisses.
 */
package com.solmero.android.account.register.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.account.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CaptchaBottomMenuDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * The listener is optional; when it is null, choosing SMS or voice only closes the sheet. It
     * is a plain field, so it must be set again on any new instance.
     */
    private OnMenuItemClickListener listener;

    public static CaptchaBottomMenuDialogFragment newInstance() {
        CaptchaBottomMenuDialogFragment fragment = new CaptchaBottomMenuDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the no-title style and the DR_BottomSheetDialog theme before the dialog is
        // built.
        setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, R.style.DR_BottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draccount_dialog_captcha_bottom_menu, container, false);
        view.findViewById(R.id.btnSmsCaptcha).setOnClickListener(this);
        view.findViewById(R.id.btnVoiceCaptcha).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }

    public void setListener(OnMenuItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btnSmsCaptcha) {
            // dismissAllowingStateLoss avoids an exception if the host's state has already been
            // saved.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onSmsCaptchaSelected();
            }
        } else if (v.getId() == R.id.btnVoiceCaptcha) {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onVoiceCaptchaSelected();
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Receives the captcha channel the user chose, after the sheet has been dismissed.
     */
    public interface OnMenuItemClickListener {
        void onSmsCaptchaSelected();
        void onVoiceCaptchaSelected();
    }
}
