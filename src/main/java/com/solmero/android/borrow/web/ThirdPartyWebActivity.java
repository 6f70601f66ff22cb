package com.solmero.android.borrow.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 第三方网页（隐私政策、合作产品等）
 */
public class ThirdPartyWebActivity extends CommonWebActivity {

    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, ThirdPartyWebActivity.class);
        intent.putExtra("link", url);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
