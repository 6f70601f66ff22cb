/*
 * Asks the user to confirm leaving the screen, with no way to cancel by back press or outside tap.
 * Cancel only dismisses the dialog. Confirm finishes the hosting activity, which takes the dialog
 * down with it.
 */
package com.solmero.android.foxtalk.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solmero.android.foxtalk.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ExitConfirmDialog extends BaseDialog {
    @Override
    protected int getLayoutId() {
        return R.layout.foxtalk_dialog_exit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces a choice between the two buttons; without this a back press would close the
        // dialog with no decision made.
        setCancelable(false);
    }

    @Override
    public void setupViews() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        rootView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Ends the whole screen rather than just this dialog.
                getActivity().finish();
            }
        });
    }
}
