/*
 * Runs on the UI thread. It replaces the dialog's content with the error layout, stores the new
 * views in the dialog's fields and fills in the code and message. It then starts
 * OvertimeDelayTask, which closes the dialog two seconds later.
 */
package com.geetest.gt3unbindsdk.Bind;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.gt3unbindsdk.Gt3GeetestTestMsg;
import com.geetest.sdk.R;

class OvertimeUpdate implements  Runnable{
    final CaptchaDialog dialog;
    final String code;
    final String message;

    OvertimeUpdate(CaptchaDialog dialog, String code, String message) {
        this.dialog = dialog;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.dialog.setContentView(R.layout.gt3_overtime_progressdialog);
        this.dialog.overtimeView = dialog.findViewById(R.id.gt3_ot_view3);
        this.dialog.overtimeLayout = (RelativeLayout) dialog.findViewById(R.id.gt3_ot_llll);

        this.dialog.codeTextView = dialog.findViewById(R.id.tv_test_geetest_cord);
        this.dialog.messageTextView = dialog.findViewById(R.id.gt3_ot_tv1);
        // Letters are removed only in the displayed code, e.g. "204u" shows as "204".
        this.dialog.codeTextView.setText(this.code.replaceAll("[a-zA-Z]", ""));
        // The raw code is checked, so "202" or "204" show the timeout text, while "204u" shows the
        // message that was passed in.
        if("202".equals(code)||"204".equals(code)){
            this.dialog.messageTextView.setText(new Gt3GeetestTestMsg().getTimeoutMessage());;
        }else{
            this.dialog.messageTextView.setText(this.message);;
        }


        // The same static ShowFlag switch that the loading and success screens read.
        if(new ShowFlag().isEnabled()){
            this.dialog.overtimeLayout.setVisibility(View.VISIBLE);
            this.dialog.overtimeView.setVisibility(View.VISIBLE);

        }else{

            this.dialog.overtimeLayout.setVisibility(View.INVISIBLE);
            this.dialog.overtimeView.setVisibility(View.INVISIBLE);
        }


        // Without a context the delayed close never starts, and the error screen stays up.
        if (((Activity) dialog.context) == null) return;

        new Thread(new OvertimeDelayTask(this)).start();
    }
}
