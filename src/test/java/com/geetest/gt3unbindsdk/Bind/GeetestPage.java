package com.geetest.gt3unbindsdk.Bind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;

import org.robolectric.shadows.ShadowDialog;

import stub.backend.AccountApi;

/** The captcha page of the Geetest dialog, answered as the person at the screen passes it (test helper). */
public final class GeetestPage {
    private GeetestPage() {
    }

    public static boolean isShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CaptchaDialog && dialog.isShowing();
    }

    public static void pass() {
        CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
        String challenge = Uri.parse(shadowOf(dialog.webView).getLastLoadedUrl()).getQueryParameter("challenge");
        ((CaptchaDialog.JsBridge) shadowOf(dialog.webView).getJavascriptInterface("JSInterface"))
                .gtCallBack("1", AccountApi.geetestAnswer(challenge), "0");
    }
}
