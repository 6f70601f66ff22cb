/*
 * Contract DRPush and the three backends implement: setup, app-start hook, token lookup.
 */
package com.solmero.android.push;

import android.content.Context;

public interface IPush {

    /**
     * 配置推送push并执行初始化
     */
    void init(final DRPushConfig config);

    void onAppStart(Context context);

    String getRegistrationId(Context context);
}
