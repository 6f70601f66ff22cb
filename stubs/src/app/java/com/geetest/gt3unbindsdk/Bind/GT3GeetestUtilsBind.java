// A stand-in for a part of the Geetest GT3 SDK (compiled with the app from stubs/src/app/java, in the package of the SDK files
// it uses): runs one captcha. It takes the app's API1 answer (gt, challenge) from gtSetApi1Json, shows
// the captcha dialog with it, hands the dialog's events to the listener, and in the SDK's own (not
// custom) mode posts the page's result to the app's API2 address and hands the answer on. The app's
// backend decides whether the captcha holds; nothing here does.
package com.geetest.gt3unbindsdk.Bind;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GT3GeetestUtilsBind {
    private static final int PAGE_TIMEOUT = 10000;

    private JSONObject api1Json = new JSONObject();
    private String api2;
    GT3Listener listener;
    CaptchaDialog dialog;
    ValidateTask validateTask;
    final Statistics statistics = new Statistics();

    public GT3GeetestUtilsBind(Context context) {
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setGtListener(GT3Listener listener) {
        this.listener = listener;
    }

    public void gtSetApi1Json(JSONObject json) {
        this.api1Json = json;
    }

    /** Opens the captcha from the API1 answer given to gtSetApi1Json; results of the page go to api2. */
    public void getGeetest(Context context, String api1, String api2, String lang) {
        this.api2 = api2;
        if (this.listener != null) {
            this.listener.gt3FirstResult(this.api1Json);
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = new CaptchaDialog(context);
        this.dialog.setListener(new DialogCallbackHandler(this));
        if (lang != null) {
            this.dialog.setLanguage(lang);
        }
        this.dialog.applyConfig(new CaptchaConfig(this.api1Json.optString("gt"), this.api1Json.optString("challenge")), PAGE_TIMEOUT);
        this.dialog.show();
    }

    /** The captcha is passed: shows the success mark, which closes the dialog when it has played. */
    public void gt3TestFinish() {
        if (this.dialog != null) {
            this.dialog.showSuccess();
        }
    }

    /** The captcha is not passed: closes the dialog. */
    public void gt3TestClose() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /** Closes the dialog, as its close button does. */
    public void gt3CloseButton() {
        gt3TestClose();
    }

    public void cancelUtils() {
        if (this.validateTask != null) {
            this.validateTask.cancel(true);
            this.validateTask = null;
        }
        if (this.dialog != null) {
            gt3TestClose();
            this.dialog.releaseWebView();
            this.dialog = null;
        }
    }

    JSONObject buildStatistics(String errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("gt", this.api1Json.optString("gt"));
            json.put("challenge", this.api1Json.optString("challenge"));
            json.put("load_result", this.statistics.loadResult);
            json.put("error_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    static class Statistics {
        String loadResult = "";

        void setLoadResult(String loadResult) {
            this.loadResult = loadResult;
        }
    }

    /**
     * Posts the page's result (its geetest_challenge, geetest_validate and geetest_seccode) with the
     * listener's gt3SecondResult values as a form to the app's API2 address; the answer, or null, goes
     * to gt3DialogSuccessResult.
     */
    class ValidateTask extends AsyncTask<String, Void, String> {
        private Map<String, String> extra;

        @Override
        protected void onPreExecute() {
            this.extra = listener != null ? listener.gt3SecondResult() : null;
        }

        @Override
        protected String doInBackground(String... params) {
            if (TextUtils.isEmpty(api2)) {
                return null;
            }
            try {
                Uri.Builder form = new Uri.Builder();
                JSONObject result = new JSONObject(params[0]);
                for (Iterator<String> keys = result.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    form.appendQueryParameter(key, result.optString(key));
                }
                if (this.extra != null) {
                    for (Map.Entry<String, String> entry : this.extra.entrySet()) {
                        form.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(api2).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    return body.toString("UTF-8");
                }
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.gt3DialogSuccessResult(result);
            }
        }
    }

    public interface GT3Listener {
        void gt3CloseDialog(int status);

        void gt3DialogReady();

        void gt3FirstResult(JSONObject result);

        void gt3GetDialogResult(String result);

        void gt3GetDialogResult(boolean success, String result);

        Map<String, String> gt3CaptchaApi1();

        Map<String, String> gt3SecondResult();

        void gt3DialogOnError(String error);

        void gt3DialogSuccessResult(String result);

        void gt3GeetestStatisticsJson(JSONObject json);

        boolean gt3SetIsCustom();
    }
}
