package com.solmero.android.borrow.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.solmero.android.common.utils.Log;

/**
 * H5 页面里离开页面的链接：电话、短信、邮件、PDF 和其他应用的链接
 */
public class WebUtils {
    private static final String TAG = "WebUtils";

    /** tel: 打开拨号盘 */
    public static void callPhone(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    /** sms:、smsto:、mailto:、email: 打开短信或邮件 */
    public static void sendTo(Activity activity, String url) {
        if (url.toLowerCase().startsWith("email:")) {
            url = "mailto:" + url.substring("email:".length());
        }
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    /** 用能看 PDF 的应用打开，没有时交给浏览器 */
    public static void openPdf(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        start(activity, intent);
    }

    /** 其他协议的链接交给能打开它的应用 */
    public static void openExternal(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.warn(TAG, "no app for " + intent.getData());
        }
    }
}
