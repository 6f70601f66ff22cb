/*
 * Runs a face liveness check without showing anything of its own and passes the outcome to a
 * static listener. onCreate reads the check settings from the intent, picks one of two detection
 * SDKs by the "type" extra, and starts the flow under request code 10000. A passed check is
 * forwarded with its captured file, optional delta and the URLs to OcrLivenessResultActivity under
 * request code 1. That activity's result, or a cancelled check, ends in finishWithResult, which
 * reports to the listener and closes. Failed detection actions arrive as bus events and are
 * recorded in the analytics client.
 */
package mafia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solmero.android.ocr.facedetect.FaceDetectHelper;
import com.solmero.android.ocr.facedetect.FaceDetectOptions;
import com.solmero.android.ocr.facedetect.event.ActionFailed;
import com.growingio.android.sdk.collection.GrowingIO;
import com.squareup.otto.Subscribe;
import com.misaza.HeroApplication;
import com.misaza.HeroToast;
import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;

import mafia.R;

import unnamed.AnalyzeResultSender;

public class FaceDetectProxyActivity extends Activity {
    public static final String TAG = FaceDetectProxyActivity.class.getSimpleName();

    private String url;
    private String skipUrl;
    private String loginUrl;
    private String verificationType;
    private String faceDetectDelta;

    private GrowingIO growingIO;

    private int faceCheckCount;
    private int faceFailCount;

    /**
     * Static, so it is shared by all instances and must be set before this activity finishes for
     * the result to be delivered; while null, finishing only closes the activity.
     */
    private static OcrLivenessActivity.LivenessListener livenessListener;

    /**
     * Maps a detector action code to its constant's name for logs and analytics; any code not
     * listed returns an empty string.
     */
    private String getActionName(int action) {
        String actionString = "";
        switch (action) {
            case FaceDetectHelper.ACTION_UNKNOW:
                actionString = "ACTION_UNKNOW";
                break;
            case FaceDetectHelper.ACTION_MOUTH_OPEN:
                actionString = "ACTION_MOUTH_OPEN";
                break;
            case FaceDetectHelper.ACTION_EYE_CLOSE:
                actionString = "ACTION_EYE_CLOSE";
                break;
            case FaceDetectHelper.ACTION_HEAD_LEFT:
                actionString = "ACTION_HEAD_LEFT";
                break;
            case FaceDetectHelper.ACTION_HEAD_RIGHT:
                actionString = "ACTION_HEAD_RIGHT";
                break;
            case FaceDetectHelper.ACTION_HEAD_UP:
                actionString = "ACTION_HEAD_UP";
                break;
            case FaceDetectHelper.ACTION_HEAD_DOWN:
                actionString = "ACTION_HEAD_DOWN";
                break;
            case FaceDetectHelper.ACTION_HEAD_SHAKE:
                actionString = "ACTION_HEAD_SHAKE";
                break;
        }
        return actionString;
    }

    public static void setLivenessListener(OcrLivenessActivity.LivenessListener listener) {
        FaceDetectProxyActivity.livenessListener = listener;
    }

    /**
     * Flags become 1 or 0. For example, a passed check whose result screen returned OK reports
     * onLivenessEnd(1, 1), and a cancelled check reports onLivenessEnd(0, 0).
     */
    private void finishWithResult(boolean isSuccess, boolean isAutomatic) {
        if (livenessListener != null) {
            int s = isSuccess ? 1 : 0;
            int a = isAutomatic ? 1 : 0;
            livenessListener.onLivenessEnd(s, a);
        }
        finish();
    }

    /**
     * Delivered only between the register call in onCreate and unregister in onDestroy. Each
     * failure overwrites the same analytics variable, so it holds the latest failed action's name.
     */
    @Subscribe
    public void getDetectFailEvent(ActionFailed actionFailed) {
        Log.e(TAG, "event:" + getActionName(actionFailed.getActionType()));
        growingIO.setCS4("bioassay_action_error_type", getActionName(actionFailed.getActionType()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    HeroToast.show(getApplicationContext(), getString(R.string.cytalin_liveness_detection_pass), R.drawable.ok, null);
                    String filePath;
                    // The FACE_PLUS_PLUS SDK returns the image and a delta under its own keys. The
                    // other SDK gives only a file path, so faceDetectDelta stays null and is
                    // passed on as null.
                    if (verificationType.equals("FACE_PLUS_PLUS")) {
                        filePath = data.getStringExtra("extra_megvil_face_detect_image");
                        faceDetectDelta = data.getStringExtra("extra_megvil_face_detect_delta");
                    }else{
                        filePath = data.getStringExtra("extra_face_detect_file");
                    }
                    Log.i(TAG, "文件路径:" + filePath);
                    Log.i(TAG, "delta:" + faceDetectDelta);
                    Intent proxyIntent = new Intent(this, OcrLivenessResultActivity.class);
                    proxyIntent.putExtra("verification_package_path", filePath);
                    proxyIntent.putExtra("url", url);
                    proxyIntent.putExtra("skipurl", skipUrl);
                    proxyIntent.putExtra("loginurl", loginUrl);
                    proxyIntent.putExtra("verification_package_delta", faceDetectDelta);
                    // The "automatic" flag from the launching intent is passed through unchanged,
                    // defaulting to false.
                    proxyIntent.putExtra("automatic", getIntent().getBooleanExtra("automatic", false));
                    startActivityForResult(proxyIntent, 1);
                    break;
                default:
                    break;
            }
        }else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 10000:
                    // A cancelled check shows the failure toast and reports failure with both
                    // flags false.
                    HeroToast.show(getApplicationContext(), getString(R.string.cytalin_liveness_detection_fail), -1, null);
                    finishWithResult(false, false);
                    break;
                default:
                    break;
            }
        }
        // Handled outside the switches above, which act only on 10000. A cancelled result screen
        // reports (false, true); any other result code counts as success.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finishWithResult(false, true);
            }else{
                finishWithResult(true, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        url = getIntent().getStringExtra("url");
        skipUrl = getIntent().getStringExtra("skipurl");
        loginUrl = getIntent().getStringExtra("loginurl");
        verificationType = getIntent().getStringExtra("type");
        // Missing extras give -1, which is passed as the minimum actions and the maximum failed
        // actions of the options.
        faceCheckCount = getIntent().getIntExtra("faceCheckCount", -1);
        faceFailCount = getIntent().getIntExtra("facefailCount", -1);
        // Registers this instance on the event bus so getDetectFailEvent receives ActionFailed
        // events; onDestroy removes it again.
        AnalyzeResultSender.register(this);
        AccessInfo.getInstance().setAccessInfo("testid", "testid");
        // Joins the application's activity list only when the application instance exists;
        // onDestroy removes it the same way.
        if (HeroApplication.getInstance() != null) {
            HeroApplication.getInstance().addActivity(this);
        }
        growingIO = GrowingIO.getInstance();
        FaceDetectOptions faceDetectOptions = FaceDetectOptions.builder()
                .setMinActions(faceCheckCount).setMaxFailedActions(faceFailCount).build();
        // Any type other than exactly "FACE_PLUS_PLUS" selects the second SDK, and the
        // bioassay_type variable records which one ran.
        if (verificationType.equals("FACE_PLUS_PLUS")) {
            Log.i(TAG, "use faceapp");
            growingIO.setCS3("bioassay_type", "FACE_PLUS_PLUS");
            FaceDetectHelper.useMegvilSdk();
        }else{
            Log.i(TAG, "use minshiapp");
            growingIO.setCS3("bioassay_type", "MINSHI");
            FaceDetectHelper.useMinshiSdk();
        }
        // 10000 is the request code checked in onActivityResult
        FaceDetectHelper.newFlow(faceDetectOptions).start(this, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyzeResultSender.unregister(this);
        if (HeroApplication.getInstance() != null) {
            HeroApplication.getInstance().removeActivity(this);
        }
    }
}
