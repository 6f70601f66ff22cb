package com.solmero.android.dialog;

import android.app.Dialog;
import android.widget.Button;

/**
 * 通用对话框接口，由{@link CommonDialogBuilder}创建。
 */
public interface ICommonDialog {
    Dialog getDialog();

    void show();

    void dismiss();

    /**
     * whichButton is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    Button getButton(int whichButton);
}
