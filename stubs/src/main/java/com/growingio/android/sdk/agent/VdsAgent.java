// A stand-in for the GrowingIO SDK: the agent that its build plugin calls from instrumented handlers.
// Nothing is tracked here; setWebChromeClient, showDialog and showToast do what the call asks, since callers use
// them in place of WebView.setWebChromeClient, Dialog.show and Toast.show (showDialog shows a dialog not yet showing).
package com.growingio.android.sdk.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

public class VdsAgent {

    /** Whether the call is one that the agent tracks; this stand-in tracks none. */
    public static boolean isRightClass(String className, String methodName, String desc, String targetClass) {
        return false;
    }

    public static void setWebChromeClient(Object webView, WebChromeClient client) {
        if (webView instanceof WebView) {
            ((WebView) webView).setWebChromeClient(client);
        }
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void handleClickResult(Boolean result) {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onFocusChange(Object listener, View view, boolean hasFocus) {
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
    }

    public static void onOptionsItemSelected(Object activity, MenuItem item) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    public static void showDialog(Dialog dialog) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void showDialogFragment(Object fragment, Object fragmentManager, String tag) {
    }

    public static void showAlertDialogBuilder(AlertDialog.Builder builder, AlertDialog dialog) {
    }

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showPopupMenu(PopupMenu menu) {
    }

    public static void showAtLocation(PopupWindow window, View parent, int gravity, int x, int y) {
    }
}
