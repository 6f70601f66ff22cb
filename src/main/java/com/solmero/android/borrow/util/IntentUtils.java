package com.solmero.android.borrow.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 常用的跳转
 */
public class IntentUtils {

    /**
     * 打开拨号盘，号码已填好
     */
    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
