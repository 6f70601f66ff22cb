/*
 * Shows a bottom sheet offering an SMS code, a voice code or cancel, and reports the choice to a
 * listener the host sets after creating it. Every button closes the sheet first; only the two code
 * buttons then notify the listener, and only if one is set.
 */
package com.solmero.android.fastlogin.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.fastlogin.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 验证码菜单对话框fragment
 */
public class CaptchaBottomMenuDialogFragment extends BottomSheetDialogFragment
        implements View.OnClickListener {

    /**
     * This is not kept in arguments or saved state. A fragment the system recreates has no
     * listener until the host sets it again, and until then its clicks only close the sheet.
     */
    private OnMenuItemClickListener listener;

    public static CaptchaBottomMenuDialogFragment newInstance() {
        return new CaptchaBottomMenuDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because a DialogFragment reads it when it builds its dialog, which
        // happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DR_BottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drfastlogin_dialog_captcha_bottom_menu, container, false);

        view.findViewById(R.id.btnSmsCaptcha)
                .setOnClickListener(this);
        view.findViewById(R.id.btnVoiceCaptcha)
                .setOnClickListener(this);
        view.findViewById(R.id.btnCancel)
                .setOnClickListener(this);
        return view;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click goes to the GrowingIO agent before any branch runs, so it is recorded for
        // every button.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btnSmsCaptcha) {
            // Dismissing with state loss allowed avoids an exception if the host's state has
            // already been saved.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onSmsCaptchaClick();
            }
        } else if(v.getId() == R.id.btnVoiceCaptcha){
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onVoiceCaptchaClick();
            }
        }
        else {
            dismissAllowingStateLoss();
        }
    }

    public interface OnMenuItemClickListener {

        void onSmsCaptchaClick();

        void onVoiceCaptchaClick();

    }

}
