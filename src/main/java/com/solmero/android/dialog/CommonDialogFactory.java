package com.solmero.android.dialog;

import android.content.Context;

/**
 * Builds the dialog for CommonDialogBuilder in place of CommonDialog.
 */
public interface CommonDialogFactory {
    ICommonDialog create(Context context, CommonDialogBuilder.CommonDialogParameter parameter);
}
