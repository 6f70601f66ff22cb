/*
 * Shows a dialog offering to phone customer service that can't be cancelled. The cancel button
 * only dismisses it. The call button reads the number from string resources, opens the dialer with
 * it through callPhone, then dismisses. The layout id and rootView are used through BaseDialog's
 * getLayoutId and setupViews hooks.
 */
package com.solmero.android.foxtalk.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.solmero.android.foxtalk.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ConsultantDialog extends BaseDialog {
    @Override
    protected int getLayoutId() {
        return R.layout.foxtalk_dialog_consultant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside don't close the dialog, so it ends only through one of its
        // two buttons.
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

        rootView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String phoneNumber = getString(R.string.foxtalk_customer_service_phone_number);
                callPhone(phoneNumber);
                dismiss();
            }
        });
    }

    private void callPhone(String phoneNumber) {
        try {
            // ACTION_DIAL only fills the dialer with the "tel:" URI and the user still places the
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            // startActivity throws when no installed app handles the dial intent; the catch takes
            // any Exception and shows a short toast instead of crashing.
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), R.string.foxtalk_no_phone_app_found, Toast.LENGTH_SHORT);
            toast.show();
            // After the normal show, the toast is also handed to VdsAgent when its class check
            // passes.
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
        }
    }
}
