package com.solmero.android.push;

import android.content.Context;

/**
 * 自定义push消息处理器：message 为消息 extra 的 JSON，返回 true 表示已处理，不再走默认的点击处理
 */
public interface IPushMessageHandler {
    boolean handleMessage(Context context, String message);
}
