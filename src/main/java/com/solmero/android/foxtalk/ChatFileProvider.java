/*
 * Initializes AppContext with the provider's context (second argument false) before FileProvider's
 * own setup runs in super.onCreate().
 */
package com.solmero.android.foxtalk;

import android.support.v4.content.FileProvider;

import com.solmero.android.common.AppContext;

/**
 * 先初始化AppContext，再让FileProvider去初始化
 */

public class ChatFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        AppContext.init(getContext(), false);
        return super.onCreate();
    }

}
