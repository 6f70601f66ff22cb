package com.solmero.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;

/**
 * Local texts for server error codes: the string resource "drNetwork_error_code_" + code.
 */
public class ErrorMessageConvertor {
    /**
     * The local text for the code, or null when the code is empty or has none.
     */
    public static String getErrorMessage(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        Context context = AppContext.getContext();
        int id = context.getResources().getIdentifier("drNetwork_error_code_" + code, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
