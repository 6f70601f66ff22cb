/*
 * Camera screen for one side of an ID card. onCreate reads the side, upload target and confirm
 * flag, then attaches or reuses a capture fragment and builds an IdCardRecognizer. Each captured
 * image goes to the recognizer while a progress dialog shows. When both fields come back, the
 * screen forwards them to the matching confirm screen or finishes and reports to the static
 * listener. An empty result increments failCount and opens a dialog offering cancel and recapture,
 * plus manual entry from the third failure. The recognizer's image is a static bitmap, recycled
 * before leaving or before a new recognizer is made.
 */
package mafia.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.misaza.HeroFragment;
import com.misaza.HeroFragmentActivity;
import com.cytalin.face.livenessdetectionviewsdk.imagecapturer.CaptureImageFragment;
import com.cytalin.face.livenessdetectionviewsdk.imagecapturer.OnImageCapturedEventListener;
import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;
import com.cytalin.face.livenessdetectorsdk.utilities.algorithms.DetectedRect;

import mafia.R;

import unnamed.Analytics;
import unnamed.IdCardRecognizer;

public class OcrIDCardCaptureActivity extends HeroFragmentActivity implements View.OnClickListener, OnImageCapturedEventListener {


    private static boolean isStandalone = false;
    /**
     * Static, so it is shared by all instances; it is called after a result whenever no confirm
     * screen is shown.
     */
    protected static OcrIdCaptureScanListener scanListener;

    private String url;
    private String scanType;
    private String cardType;

    private ProgressDialog progressDialog;
    private CaptureImageFragment captureFragment;
    private Button cancelButton;

    private ImageView idTypeImage;
    /**
     * identification recognizer implement
     */
    private IdCardRecognizer recognizer;

    /**
     * Hold the two non-empty values of the last successful recognition until they are passed on.
     */
    private String firstContent;
    private String secondContent;

    public static final String TAG = OcrIDCardCaptureActivity.class.getSimpleName();

    /**
     * need to show confirm activity
     */
    private boolean needConfirm;
    /**
     * 识别失败的次数
     */
    private int failCount = 0;


    /**
     * Same callback shape as OcrConfirmActivity.OcrConfirmScanListener; every call made here
     * passes type 1.
     */
    public interface OcrIdCaptureScanListener {
        /**
         * 识别成功
         */
        Context onScanSuccess(int type, String content1, String content2, String address);
    }

    /**
     * 弹出识别失败对话框
     */
    private void showRecognizeFailDialog(String title, String content) {
        AlertDialog d;

        //根据failcount来确定是否展示手写
        boolean showHandWriteBtn = failCount > 2 ? true : false;
        // failCount is incremented before this call, so the first and second failures (1 and 2)
        // show no button, and the third (3) adds manual entry.
        d = createDialog(OcrIDCardCaptureActivity.this, title, content, showHandWriteBtn);

        // Neither back nor an outside tap closes it, so the user must pick a button.
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        if (d instanceof AlertDialog)
            VdsAgent.showDialog(d);
        else d.show();

    }

    /**
     * A fragment found by tag, as after recreation, is reused instead of adding a second one.
     */
    private void setupCaptureFragment() {
        FragmentManager fm = getFragmentManager();
        CaptureImageFragment f = (CaptureImageFragment) fm.findFragmentByTag(CaptureImageFragment.TAG);

        if (f == null) {
            // idcardFront maps to 0 and idcardBack to 1; anything else stays 0. scanType must be
            // non-null.
            int type = 0;
            if (scanType.equals("idcardFront")) {
                type = 0;
            } else if (scanType.equals("idcardBack")) {
                type = 1;
            }

            Log.i(TAG, "拍照类型: " + type);

            f = CaptureImageFragment.newInstance(AccessInfo.getInstance(), type);

            FragmentTransaction ft = fm.beginTransaction();
            // commit is asynchronous, but setArgs below is applied to the instance right away, for
            // new and reused fragments alike.
            ft.add(R.id.imageCaptureMainLayout, f, CaptureImageFragment.TAG);
            ft.commit();
        } else if (f.isAdded()) {
            Log.i(TAG, "user image register fragment already attached");
        }
        if (f != null)
            cancelButton = (Button) findViewById(R.id.cancelButton);

        f.setArgs(this, this);

        //实例化一个身份证识别对象
        createRecognizer();
        captureFragment = f;
    }


    /**
     * An existing recognizer's static bitmap is recycled before it is replaced; the first call
     * skips this.
     */
    private void createRecognizer() {
        if (recognizer != null) {
            if (IdCardRecognizer.bitmap != null && !IdCardRecognizer.bitmap.isRecycled()) {
                IdCardRecognizer.bitmap.recycle();
            }
            recognizer = null;
        }
        recognizer = new IdCardRecognizer(OcrIDCardCaptureActivity.this, new IdCardRecognizer.RecognizeCallback() {

            @Override
            public void onResult(final String firstRet, final String secondRet, final String address) {
                // Success needs both fields; address is passed on even when empty. UI work goes
                // through runOnUiThread so it runs on the main thread whatever thread delivers the
                // result.
                if (!TextUtils.isEmpty(firstRet) && !TextUtils.isEmpty(secondRet)) {
                    firstContent = firstRet;
                    secondContent = secondRet;

                    //识别结果成功
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideProgressDialog();
                            // With needConfirm the results go to the confirm screen, which also
                            // finishes this one.
                            if (needConfirm) {
                                startConfirmActivity(scanType, firstContent, secondContent, address);

                            } else {
                                // The bitmap is recycled and finish is called before the listener
                                // runs.
                                releaseRecognizerBitmap();
                                finish();
                                if (scanListener != null)
                                    scanListener.onScanSuccess(1, firstContent, secondContent, address);
                            }
                        }
                    });

                } else {
                    // Failure shows the dialog unless the screen is standalone with no confirm
                    // step; in that case empty strings are reported and the screen closes without
                    // hiding the progress dialog.
                    if (!isStandalone || needConfirm) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideProgressDialog();
                                if (scanType.equals("idcardFront")) {
                                    failCount++;
                                    //识别失败超过两次展示手写
                                    showRecognizeFailDialog(getString(R.string.ocr_recognize_title), getString(R.string.ocr_recognize_content));
                                    Analytics.trackEvent("id_front_ocr_fail");
                                } else {
                                    failCount++;
                                    //识别失败超过两次展示手写
                                    showRecognizeFailDialog(getString(R.string.ocr_recognize_title), getString(R.string.ocr_recognize_back_content));
                                    Analytics.trackEvent("id_back_ocr_fail");
                                }
                            }
                        });

                    } else {
                        releaseRecognizerBitmap();
                        //不需要弹确认页
                        if (scanListener != null)
                            scanListener.onScanSuccess(1, "", "", "");
                        finish();
                    }


                }
            }
        });
    }

    /**
     * Runs from onResumeFragments; a missing label view is ignored. idcardBack gets label1 and
     * every other type gets label2.
     */
    private void updateTypeImage() {
        if (captureFragment != null) {
            idTypeImage = (ImageView) findViewById(R.id.cytalin_face_idcard_type);
            if (idTypeImage != null) {
                if (scanType.equals("idcardBack"))
                    idTypeImage.setImageResource(R.drawable.cytalin_face_idcard_label1);
                else
                    idTypeImage.setImageResource(R.drawable.cytalin_face_idcard_label2);
            }
        }
    }

    /**
     * scanType must be read before setupCaptureFragment, which uses it, and getExtras must be
     * non-null. needConfirm defaults to true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_image_capture);
        url = getIntent().getStringExtra("url");
        Bundle bundle = getIntent().getExtras();
        scanType = bundle.getString("scanType");

        needConfirm = getIntent().getBooleanExtra("needConfirm", true);
        cardType = getIntent().getStringExtra("type");
        setupCaptureFragment();

        initProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        updateTypeImage();
    }

    /**
     * These call the fragment's lifecycle methods directly to restart the camera for a retake.
     */
    private void pauseCapture() {
        captureFragment.onPause();
    }

    /**
     * A new recognizer follows the restart, recycling the previous static bitmap.
     */
    private void resumeCapture() {
        captureFragment.onResume();

        //相机重启成功后实例识别类对象
        createRecognizer();
    }

    private void initProgressDialog() {
        if (progressDialog == null)
            progressDialog = HeroFragment.createProgressDialog(this);
    }

    /**
     * The recognizing layout replaces the dialog content after it is shown, and back can cancel
     * it.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog instanceof ProgressDialog)
                VdsAgent.showDialog(progressDialog);
            else
                progressDialog.show();
            progressDialog.setCancelable(true);
            progressDialog.setContentView(R.layout.layout_progress_dialog_recognizing);
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null)
            HeroFragment.dismissProgressDialog(progressDialog);
    }

    /**
     * A null or already recycled bitmap is skipped, so repeated calls do nothing.
     */
    private void releaseRecognizerBitmap() {
        if (IdCardRecognizer.bitmap != null && !IdCardRecognizer.bitmap.isRecycled()) {
            IdCardRecognizer.bitmap.recycle();
        }
    }

    /**
     * 拍照完成后回调，对拍到的图片进行识别
     */
    @Override
    public void OnImageCaptured(byte[] encryptedPkg, DetectedRect detectedRect) {
        // encryptedPkg must be non-null; only its length is logged. One analytics event is tracked
        // per capture, by side.
        Log.i(TAG, "ImageContent: " + encryptedPkg.length);
        if (scanType.equals("idcardFront"))
            Analytics.trackEvent("id_front");
        else
            Analytics.trackEvent("id_back");

        // The dialog goes up before recognition starts. The success and failure-dialog paths hide
        // it, while the standalone no-confirm path finishes instead.
        showProgressDialog();

        //ocr结果识别
        recognizer.recognize(encryptedPkg, scanType);
    }

    /**
     * Any click routed to this listener acts as back.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        onBackPressed();
    }

    /**
     * Builds the failure dialog from a custom layout. An empty title hides the title view, and
     * empty content keeps the layout's own text.
     */
    public AlertDialog createDialog(Context context, String title, String content, final boolean showHandWriteBtn) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ocr_custom_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleTextView = (TextView) view.findViewById(R.id.txtTitle);
        TextView contentTextView = (TextView) view.findViewById(R.id.txtContent);
        TextView cancelButton = (TextView) view.findViewById(R.id.buttonleft);
        TextView confirmButton = (TextView) view.findViewById(R.id.buttonmid);
        TextView handWriteButton = (TextView) view.findViewById(R.id.buttonright);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel closes the dialog, frees the bitmap and leaves the capture screen.
                dialog.dismiss();
                releaseRecognizerBitmap();
                finish();
            }
        });

        confirmButton.setText(R.string.recapture);
        confirmButton.setOnClickListener(new View.OnClickListener() {


            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
                // Recapture pauses the fragment now and resumes it 50 ms later through a
                // main-thread Handler, which also rebuilds the recognizer.
                pauseCapture();
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        resumeCapture();
                    }
                }, 50);

            }
        });

        if (showHandWriteBtn) {
            handWriteButton.setText(R.string.wirte_by_hand);
            handWriteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                    // Manual entry opens the confirm screen with empty fields, or reports empty
                    // strings to the listener when no confirm step is wanted.
                    if (needConfirm)
                        startConfirmActivity(scanType, "", "", "");
                    else {
                        releaseRecognizerBitmap();
                        if (scanListener != null)
                            scanListener.onScanSuccess(1, "", "", "");
                    }
                    // failCount resets before the screen finishes.
                    failCount = 0;
                    finish();
                }
            });
        } else {
            // Without manual entry, both its button and the divider beside it are hidden.
            handWriteButton.setVisibility(View.GONE);
            view.findViewById(R.id.divide_right).setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * The target class follows the scanType field, while the forwarded extra uses the parameter;
     * the shown callers pass the same value. Flags are copied from this screen's intent with false
     * defaults, and fileName only when present. finish afterwards keeps back from returning to
     * capture.
     */
    public void startConfirmActivity(String scanType, String content1, String content2, String address) {
        Intent intent;
        if (this.scanType.equals("idcardFront"))
            intent = new Intent(OcrIDCardCaptureActivity.this, OcrIdFrontConfirmActivity.class);
        else
            intent = new Intent(OcrIDCardCaptureActivity.this, OcrIdBackConfirmActivity.class);
        intent.putExtra("type", cardType);
        intent.putExtra("url", url);
        intent.putExtra("scanType", scanType);
        intent.putExtra("contentFirst", content1);
        intent.putExtra("contentSecond", content2);
        intent.putExtra("address", address);
        intent.putExtra("is_continuous", getIntent().getBooleanExtra("is_continuous", false));
        intent.putExtra("autoUpload", getIntent().getBooleanExtra("autoUpload", false));
        intent.putExtra("canEdit", getIntent().getBooleanExtra("canEdit", false));
        if (getIntent().getStringExtra("fileName") != null) {
            intent.putExtra("fileName", getIntent()
                    .getStringExtra("fileName"));
        }
        startActivity(intent);
        finish();
    }

    /**
     * No HeroFragment is hosted here, so null is returned.
     */
    @Override
    public HeroFragment getHeroFragment() {
        return null;
    }
}
