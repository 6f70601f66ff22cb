/*
 * Wraps the Geetest GT3 captcha SDK for one activity and reports the user's verification through a
 * Callback. The caller passes the success, gt, challenge and new_captcha values to startVerify.
 * startVerify installs a listener, packs the values into JSON and hands them to the SDK helper.
 * The listener then turns the SDK's dialog results into onSuccess or onFailure. While a dialog is
 * open the submitted JSON is kept in shownChallenge, and it is cleared on close, error, dismiss,
 * reset or destroy, so onConfigurationChanged reopens only a captcha that is still showing.
 */
package com.solmero.android.geetest;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.common.utils.Log;
import com.geetest.gt3unbindsdk.Bind.GT3GeetestUtilsBind;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Geetest {
    private Activity activity;
    private GT3GeetestUtilsBind gt3Utils;
    /**
     * When non-null, applyListener installs this instead of defaultListener.
     */
    private GT3GeetestUtilsBind.GT3Listener listener;
    private Callback callback;
    /**
     * The challenge of the captcha dialog being shown, null when none is shown.
     */
    private JSONObject shownChallenge;

    /**
     * Listener that keeps shownChallenge in step with the SDK dialog and forwards the final
     * outcome to callback.
     */
    private GT3GeetestUtilsBind.GT3Listener defaultListener = new GT3GeetestUtilsBind.GT3Listener() {
        @Override
        public void gt3CloseDialog(int status) {
            Log.debug("Geetest", "Close dialog: " + status);
            // Cleared so a later onConfigurationChanged does not reopen a dialog the user closed.
            shownChallenge = null;
        }

        @Override
        public Map<String, String> gt3CaptchaApi1() {
            return null;
        }

        @Override
        public Map<String, String> gt3SecondResult() {
            return null;
        }

        @Override
        public void gt3DialogReady() {
            Log.debug("Geetest", "Dialog ready!");
        }

        @Override
        public void gt3FirstResult(JSONObject result) {
            if (result != null) {
                Log.debug("Geetest", "gt3 first result: " + result);
            }
        }

        @Override
        public void gt3GetDialogResult(String result) {
            Log.debug("Geetest", "gt3 get dialog result: " + result);
        }

        @Override
        public void gt3GetDialogResult(boolean issuccess, String result) {
            Log.error("Geetest", "gt3 get dialog status: " + issuccess + ", result: " + result);
            // The dialog is dismissed before parsing, so an empty result or a missing key still
            // reports onFailure with the dialog already gone.
            if (issuccess) {
                dismissDialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String challenge = jsonObject.getString("geetest_challenge");
                        String validate = jsonObject.getString("geetest_validate");
                        String seccode = jsonObject.getString("geetest_seccode");
                        // Argument order is challenge, seccode, validate, matching
                        // Callback.onSuccess(challenge, dataseccode, dataVal).
                        callback.onSuccess(challenge, seccode, validate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            } else {
                // A failed check resets the dialog, which also clears shownChallenge, before
                // reporting failure.
                resetDialog();
                callback.onFailure();
            }
        }

        @Override
        public void gt3DialogOnError(String s) {
            Log.error("Geetest", "gt error: " + s);
            shownChallenge = null;
            gt3Utils.gt3CloseButton();
        }

        @Override
        public void gt3DialogSuccessResult(String result) {
            // A status of "success" dismisses the dialog and any other status or an empty string
            // resets it. A parse error is only printed, leaving the dialog and shownChallenge as
            // they were with no callback.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        dismissDialog();
                    } else {
                        resetDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                resetDialog();
            }
        }

        @Override
        public void gt3GeetestStatisticsJson(JSONObject jsonObject) {
            Log.debug("Geetest", "gt statistics: " + jsonObject);
        }

        @Override
        public boolean gt3SetIsCustom() {
            return true;
        }
    };

    public Geetest(@NonNull Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;

        gt3Utils = new GT3GeetestUtilsBind(activity);
        Log.error("Geetest", "GT version: " + gt3Utils.getVersion());
    }

    private void applyListener() {
        if (listener != null) {
            gt3Utils.setGtListener(listener);
        } else {
            gt3Utils.setGtListener(defaultListener);
        }
    }

    /**
     * If building the JSON throws, nothing is submitted, so no dialog opens and no callback fires.
     */
    public void startVerify(int success, String gt, String challenge, boolean new_captcha) {
        // The listener must be set before submitChallenge so the SDK's results reach it.
        applyListener();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", success);
            jsonObject.put("gt", gt);
            jsonObject.put("challenge", challenge);
            jsonObject.put("new_captcha", new_captcha);
            submitChallenge(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitChallenge(JSONObject jsonObject) {
        // Stored before the SDK call so onConfigurationChanged can resubmit this same JSON object.
        shownChallenge = jsonObject;
        gt3Utils.gtSetApi1Json(jsonObject);
        gt3Utils.getGeetest(activity, "", "", null);
    }

    private void dismissDialog() {
        shownChallenge = null;
        gt3Utils.gt3TestFinish();
    }

    /**
     * 屏幕方向改变：验证码还在显示时，按新的方向重新打开
     */
    public void onConfigurationChanged() {
        // Resubmits the stored JSON unchanged, so the same challenge is shown again rather than a
        // new one.
        if (shownChallenge != null) {
            submitChallenge(shownChallenge);
        }
    }

    /**
     * 重置验证码
     */
    private void resetDialog() {
        shownChallenge = null;
        gt3Utils.gt3TestClose();
    }

    /**
     * Clears shownChallenge too, so a later onConfigurationChanged does nothing after the helper
     * is cancelled.
     */
    public void destroy() {
        shownChallenge = null;
        gt3Utils.cancelUtils();
    }

    public interface Callback {
        void onSuccess(String challenge, String dataseccode, String dataVal);

        void onFailure();
    }

    /**
     * No-op implementation, so a caller can subclass it and override only the method it needs.
     */
    public static class SimpleCallback implements Callback {
        @Override
        public void onSuccess(String challenge, String dataseccode, String dataVal) {

        }

        @Override
        public void onFailure() {

        }
    }
}
