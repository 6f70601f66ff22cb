/*
 * Shows the outcome of a liveness check after uploading its verification package. onCreate reads
 * the target URLs and package from the launching intent. It then either writes raw bytes to a file
 * and uploads that, or uploads an existing file, each on a worker thread through OcrUploader.
 * Upload callbacks turn the server reply into a result code and post it to the handler, which
 * closes the progress dialog, picks which buttons show and calls updateResultView. The success
 * flag set there decides whether back, retry or confirm return RESULT_OK or RESULT_CANCELED.
 */
package mafia.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.misaza.HeroApplication;
import com.misaza.HeroFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mafia.MafiaOcrView;
import mafia.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.OcrUploader;

public class OcrLivenessResultActivity extends BaseActionbarActivity implements View.OnClickListener {
    public String logTag = OcrLivenessResultActivity.class.getSimpleName();
    //liveness checking fail or success
    private boolean success;
    /**
     * Result widgets, looked up once in bindViews; the handler and updateResultView change their
     * visibility and text.
     */
    private TextView errorCountText;
    private TextView successText;
    private ImageView resultImage;
    private View failureLayout;
    private TextView helpText;
    private TextView retryText;
    private Button confirmButton;
    private Button skipButton;

    //main layout, hidden until a result is shown
    private View mainLayout;
    //failure message, replaced in automatic mode
    private TextView failText;

    //url to submit verification package
    private String url;
    //url to skip current step
    private String skipUrl;
    //login page opened when the failure reason asks for login
    private String loginUrl;
    //package analyze automatic or manual
    private boolean automatic;
    /**
     * Optional delta; when present it is sent as a "delta" form field and the package path is
     * uploaded under the key imageBest instead of queryPackage.
     */
    private String verificationDelta;

    /**
     * Codes for the handler's what field; the handler treats any code other than successCode and
     * skipCode as a failure.
     */
    private final int successCode = 1;
    private final int failCode = -1;
    private final int skipCode = 2;

    /**
     * Created in onCreate by ensureProgressDialog; showProgress and dismissProgress do nothing
     * while it is null.
     */
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ocr_liveness_result;
    }

    @Override
    public void onBackPressed() {
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide layout
        hideBlankView();

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        skipUrl = intent.getStringExtra("skipurl");
        loginUrl = intent.getStringExtra("loginurl");
        automatic = intent.getBooleanExtra("automatic", false);
        verificationDelta = intent.getStringExtra("verification_package_delta");
        // Views are bound before any upload starts because the handler writes to them as soon as a
        // result arrives.
        bindViews();
        // The dialog must exist before either upload path calls showProgress, otherwise no
        // progress is shown.
        ensureProgressDialog();

        // Raw bytes take priority over a path. With no url, neither upload runs and the main
        // layout stays hidden, since bindViews sets it to GONE.
        byte[] verificationPackageData = intent.getByteArrayExtra("verification_package_data");
        String verificationPackagePath = intent.getStringExtra("verification_package_path");
        if (verificationPackageData != null && url != null) {
            uploadPackageData(verificationPackageData);
        } else if (verificationPackagePath != null && url != null) {
            if (verificationDelta != null) {
                submitPackage(verificationPackagePath, "imageBest");
            } else {
                submitPackage(verificationPackagePath, "queryPackage");
            }
        }
    }

    //persist verification package to disk
    private String saveToFile(byte[] data) throws IOException {
        // Always writes to the same queryPackage file in app storage, replacing any earlier
        // package; the upload callbacks delete it afterwards.
        String path = AppInfo.getStoragePath(this) + "/queryPackage";
        File target = new File(path);
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(target));
        // Closing in finally releases the stream even when write throws; the IOException still
        // reaches the caller.
        try {
            os.write(data);
            os.flush();
        } finally {
            os.close();
        }

        return target.getAbsolutePath();
    }

    /**
     * Runs the upload on a new thread so network work stays off the main thread; results reach the
     * UI only through handler messages.
     */
    private void submitPackage(final String filePath, final String key) {
        //starting progressing
        showProgress();

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OcrUploader.init();
                    List<NameValuePair> extraParams = new ArrayList<>();
                    if (verificationDelta != null) {
                        NameValuePair pair = new BasicNameValuePair("delta", verificationDelta);
                        extraParams.add(pair);
                    }

                    OcrUploader.upload(url, filePath, key, extraParams, new OcrUploader.Callback() {
                        @Override
                        public void onProgress(String code, Object obj) {
                        }

                        @Override
                        public void onFailure(String code, Object obj) {
                            // The failure object travels in message.obj so the handler can log it
                            // and check it for a login hint.
                            Message message = handler.obtainMessage(failCode);
                            message.obj = obj;
                            handler.sendMessage(message);

                            // The package file is removed after a failure as well as after a
                            // success.
                            File target = new File(filePath);
                            target.delete();
                        }

                        @Override
                        public void onSuccess(String code, Object obj) {
                            try {
                                // Status CAN_SKIP gives skipCode and NEED_RETRY gives failCode.
                                // Any other status, or a JSON reply without status, gives
                                // successCode; a null or non-JSON reply gives failCode. For
                                // example, {"status":"OK"} counts as success.
                                if (obj != null && obj instanceof JSONObject) {
                                    JSONObject json = (JSONObject) obj;
                                    if (json.has("status")) {
                                        String message = json.getString("status");
                                        if ("CAN_SKIP".equals(message)) {
                                            handler.sendEmptyMessage(skipCode);
                                        } else if ("NEED_RETRY".equals(message)) {
                                            handler.sendEmptyMessage(failCode);
                                        } else {
                                            handler.sendEmptyMessage(successCode);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(successCode);
                                    }
                                } else {
                                    handler.sendEmptyMessage(failCode);
                                }
                            } catch (Exception e) {
                                // If reading the reply throws, no message is sent to the handler,
                                // but the file is still deleted below.
                                e.printStackTrace();
                            }

                            File target = new File(filePath);
                            target.delete();
                        }
                    }, MafiaOcrView.getSessionId());

                } catch (Exception exception) {
                    // Failures from init or upload report failCode without an obj, so the handler
                    // logs null and skips the login check.
                    handler.sendEmptyMessage(failCode);
                }
            }
        })).start();
    }

    /**
     * The error count text is filled and shown only when count is zero or more. All three handler
     * calls pass -1, so it keeps its state from the layout.
     */
    private void updateResultView(boolean isOK, int count) {
        // Read by onBackPressed and the confirm button, which map it to RESULT_OK or
        // RESULT_CANCELED.
        success = isOK;

        if (!isOK) {
            resultImage.setImageResource(R.drawable.icon_error);
            successText.setVisibility(View.GONE);
            failureLayout.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.ocr_liveness_retry);

            if (count >= 0) {
                errorCountText.setText(getString(R.string.ocr_liveness_result_fail_count, count + ""));
                errorCountText.setVisibility(View.VISIBLE);
            }

            // Automatic mode swaps in a different failure message and button label.
            if (automatic) {
                failText.setText(R.string.ocr_liveness_result_fail_2);
                confirmButton.setText(R.string.ocr_liveness_button_retry);
            }
        } else if (automatic) {
            successText.setText(R.string.ocr_liveness_result_success_2);
        }

        // The main layout, hidden in bindViews, first appears here once any result has arrived.
        mainLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Writes the bytes to the shared queryPackage file first, then uploads it like submitPackage
     * but without a delta. If saving fails, the error is logged and a failure is reported.
     */
    private void uploadPackageData(final byte[] data) {
        //start progressing
        showProgress();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String filePath = saveToFile(data);

                    OcrUploader.init();

                    OcrUploader.upload(url, filePath, "queryPackage", new OcrUploader.Callback() {
                        @Override
                        public void onProgress(String code, Object obj) {
                        }

                        @Override
                        public void onFailure(String code, Object obj) {
                            Message message = handler.obtainMessage(failCode);
                            message.obj = obj;
                            handler.sendMessage(message);

                            File target = new File(filePath);
                            target.delete();
                        }

                        @Override
                        public void onSuccess(String code, Object obj) {
                            try {
                                if (obj != null && obj instanceof JSONObject) {
                                    JSONObject json = (JSONObject) obj;
                                    if (json.has("status")) {
                                        String message = json.getString("status");
                                        if ("CAN_SKIP".equals(message)) {
                                            // Unlike submitPackage, a skippable reply counts as a
                                            // failure in automatic mode, so the skip button is not
                                            // offered there.
                                            if (automatic) {
                                                handler.sendEmptyMessage(failCode);
                                            } else {
                                                handler.sendEmptyMessage(skipCode);
                                            }
                                        } else if ("NEED_RETRY".equals(message)) {
                                            handler.sendEmptyMessage(failCode);
                                        } else {
                                            handler.sendEmptyMessage(successCode);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(successCode);
                                    }
                                } else {
                                    handler.sendEmptyMessage(failCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            File target = new File(filePath);
                            target.delete();
                        }
                    }, MafiaOcrView.getSessionId());

                } catch (IOException ex) {
                    //failed to save
                    Log.e(logTag, "save data file failed ", ex);
                    handler.sendEmptyMessage(failCode);
                }
            }
        });
        thread.start();
    }

    private void bindViews() {
        errorCountText = (TextView) findViewById(R.id.txtErrorCount);
        successText = (TextView) findViewById(R.id.txtSuccess);
        failureLayout = findViewById(R.id.layoutFailure);
        resultImage = (ImageView) findViewById(R.id.imgResult);
        confirmButton = (Button) findViewById(R.id.buttonConfirm);
        skipButton = (Button) findViewById(R.id.buttonSkip);
        helpText = (TextView) findViewById(R.id.txtHelp);
        retryText = (TextView) findViewById(R.id.txtRetry);
        mainLayout = findViewById(R.id.layoutMain);
        failText = (TextView) findViewById(R.id.txtFail);

        // The help text is HTML built around the customer service number; tapping it dials that
        // number.
        helpText.setText(Html.fromHtml(getString(R.string.ocr_confirm_help, getString(R.string.solmeroCustomerServicePhone))));
        mainLayout.setVisibility(View.GONE);

        helpText.setOnClickListener(this);
        retryText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO analytics agent before handling it.
        VdsAgent.onClick(this,v);
        if (v == helpText) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Strips " - " separators from the displayed number before building the tel: URI, for
            // example "12 - 34" becomes "1234".
            intent.setData(Uri.parse("tel:" + getString(R.string.solmeroCustomerServicePhone).replaceAll(" - ", "")));
            startActivity(intent);
        } else if (v == retryText) {
            onBackPressed();
        } else if (v == skipButton) {
            // Without a skip URL the button does nothing.
            if (skipUrl != null) {
                Intent intent = HeroApplication.getInstance().createPageIntent(this, skipUrl, false);
                startActivity(intent);
            }
        } else {
            // Only the confirm button reaches this branch; it returns the same result as back.
            setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = HeroFragment.createProgressDialog(this);
        }
    }

    private void showProgress() {
        if (progressDialog != null) {
            VdsAgent.showDialog(progressDialog);
            // Made non-cancelable so the user cannot dismiss it while an upload is pending; the
            // content view swaps in the liveness progress layout.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.layout_progress_dialog_liveness);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            HeroFragment.dismissProgressDialog(progressDialog);
        }
    }

    /**
     * Created along with the activity, so it processes messages on the main thread, where view
     * changes are allowed; upload threads only post codes here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result, including skip and failure, first closes the progress dialog.
            dismissProgress();

            if (msg.what == successCode) {
                retryText.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                int count = -1;
                updateResultView(true, count);
            } else if (msg.what == skipCode) {
                retryText.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                int count = -1;
                updateResultView(false, count);
            } else {
                Log.e("OcrLivenessResult", "fail reason: " + msg.obj);
                retryText.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                int count = -1;
                updateResultView(false, count);

                // A failure object whose text contains "login" opens the login page on top of the
                // failure view, provided a loginUrl was supplied.
                if (msg.obj != null && msg.obj.toString().contains("login") && loginUrl != null) {
                    Intent intent = HeroApplication.getInstance().createPageIntent(OcrLivenessResultActivity.this,
                            loginUrl, true);
                    startActivity(intent);
                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }
}
