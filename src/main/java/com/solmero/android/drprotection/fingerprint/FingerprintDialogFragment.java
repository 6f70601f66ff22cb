/*
 * Non-cancelable dialog fragment that shows a title and message while a FingerprintHelper listens
 * for a fingerprint, with a negative button to close it. Callers build it with newInstance, then
 * chain setDialogTitle, setDialogContent, setCallback and setNegativeClickListener before showing
 * it; title and content are read only in onCreateView, so setting them later has no visible
 * effect. The helper is created in onCreate and receives the stored callback. Listening runs
 * between onResume and onPause, so it stops whenever the fragment leaves the foreground.
 */
package com.solmero.android.drprotection.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.utils.FingerprintCallback;
import com.solmero.android.drprotection.utils.FingerprintHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * dialog fragment of user fingerprint.
 *
 */
public class FingerprintDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for the dialog type stored by newInstance.
     */
    private static final String KEY_TYPE = "fingerprint_dialog_type";
    @Res
    protected Button btnNegative;
    @Res
    protected ImageView imgIcon;
    @Res
    protected TextView txtContent, txtTitle;
    /**
     * Held until onCreateView copies them into the text views.
     */
    private String title, content;
    private FingerprintHelper fingerprintHelper;
    /**
     * Kept here because setCallback may run before onCreate creates the helper.
     */
    private FingerprintCallback callback;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     *
     * @param type the dialog type
     * @return FingerprintDialogFragment instance
     */
    public static FingerprintDialogFragment newInstance(int type) {
        // The type goes into the arguments Bundle so it survives fragment recreation.
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_TYPE, type);
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the helper, callback and listeners across configuration
        // changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DR_AlertDialog);
        // Back press and outside taps cannot close the dialog, so the user leaves through the
        // negative button.
        setCancelable(false);
        fingerprintHelper = new FingerprintHelper(getContext());
        // Hands over any callback set before onCreate; later ones reach the helper through
        // setCallback.
        fingerprintHelper.setCallback(callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drprotection_dialog_fingerprint, container, false);
        // Binds the Res-annotated fields, which must happen before the setText calls below use
        // them.
        AutomaticViewHolderUtil.bind(this, rootView.findViewById(R.id.layoutRoot));

        // the dialog type is read but currently unused
        getArguments().getInt(KEY_TYPE, 2);

        txtTitle.setText(title);
        txtContent.setText(content);
        btnNegative.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setLayout((int) Math.round(getResources().getDisplayMetrics().widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts on each resume and pairs with stopListening in onPause.
        fingerprintHelper.startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintHelper.stopListening();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view == btnNegative) {
            // The dialog is dismissed before the listener is told of BUTTON_NEGATIVE.
            dismissAllowingStateLoss();
            if (clickListener != null)
                clickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public FingerprintDialogFragment setNegativeClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public FingerprintDialogFragment setCallback(FingerprintCallback callback) {
        this.callback = callback;
        // The helper is null before onCreate; the stored callback is applied there instead.
        if (fingerprintHelper != null)
            fingerprintHelper.setCallback(this.callback);
        return this;
    }

    public FingerprintDialogFragment setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public FingerprintDialogFragment setDialogContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }
}
