package com.solmero.android.contextinjector;

import android.content.Context;

import com.solmero.android.common.AppContext;

/**
 * Gives injectors the application context.
 */
public class ContextHooker {
    public static Context getAppContext() {
        return AppContext.getContext();
    }
}
