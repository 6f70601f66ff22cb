/*
 * Runs face liveness detection on the base detection activity and reports the outcome to a static
 * listener as two ints: result and type. A camera init failure or a failed detection reports (0,
 * 0) and closes the screen. A passed detection shows a toast and, one second later, opens the
 * result screen with the verification package and the url extras, expecting its answer on request
 * code 1. That answer is reported with type 1, as 0 when cancelled and 1 otherwise. While alive,
 * the activity is registered with the application object.
 */
package mafia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.misaza.HeroApplication;
import com.misaza.HeroToast;
import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

import mafia.R;

/**
 * 活体识别界面
 */
public class OcrLivenessActivity extends OcrLivenessDetectionMainActivity implements View.OnClickListener {

    public static final String TAG2 = OcrLivenessActivity.class.getSimpleName();

    private String url, skipUrl, loginUrl;
    /**
     * Static, so it is shared by every instance and stays set until it is replaced.
     */
    private static LivenessListener listener;

    public static void setListener(LivenessListener listener) {
        OcrLivenessActivity.listener = listener;
    }

    public interface LivenessListener {
        void onLivenessEnd(int result, int type);
    }

    /**
     * Maps each flag to 1 or 0; for example, (true, true) calls onLivenessEnd(1, 1). The activity
     * finishes even when no listener is set.
     */
    private void finishWithResult(boolean result, boolean typeRemote) {
        int _result = result ? 1 : 0;
        int _type = typeRemote ? 1 : 0;
        if (null != listener) {
            listener.onLivenessEnd(_result, _type);
        }
        finish();
    }

    private byte[] getVerificationPackage(LivenessDetectionFrames livenessDetectionFrames) {
        // Only the full verification package is forwarded to the result screen.
        return livenessDetectionFrames.verificationPackageFull;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used in onLivenessSuccess. RESULT_CANCELED counts as a
        // failure, and any other code counts as a pass.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finishWithResult(false, true);
            } else {
                finishWithResult(true, true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These extras are kept only to forward them to the result screen.
        url = getIntent().getStringExtra("url");
        skipUrl = getIntent().getStringExtra("skipurl");
        loginUrl = getIntent().getStringExtra("loginurl");

        // 设置用户的唯一标识符(AccessInfo)
        AccessInfo.getInstance().setAccessInfo("testid", "testid");

        // Registration is skipped when no application instance exists; onDestroy applies the same
        // check.
        if (null != HeroApplication.getInstance())
            HeroApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != HeroApplication.getInstance())
            HeroApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onInitializeFail(Throwable throwable) {
        super.onInitializeFail(throwable);

        Log.e(TAG2, "init camera failed", throwable);
        Toast toast = Toast.makeText(this, R.string.cytalin_liveness_init_fail, Toast.LENGTH_LONG);
        VdsAgent.showToast(toast);

        finishWithResult(false, false);
    }

    @Override
    public void onInitializeSucc() {
        // Detection starts as soon as initialization succeeds.
        super.onInitializeSucc();

        // 初始化成功，调用startDetection开始检测
        super.startDetection();
    }

    @Override
    public void onLivenessFail(int errorId, final LivenessDetectionFrames livenessDetectionFrames) {
        super.onLivenessFail(errorId, livenessDetectionFrames);

        // 活体检测失败, 提示后关闭界面
        HeroToast.show(this, getString(R.string.cytalin_liveness_detection_fail), -1, null);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closing waits one second after the failure toast is shown.
                finishWithResult(false, false);
            }

        }, 1000);
    }

    @Override
    public void onLivenessSuccess(final LivenessDetectionFrames livenessDetectionFrames) {
        super.onLivenessSuccess(livenessDetectionFrames);

        // 活体检测成功, 提示后进入结果界面
        HeroToast.show(this,
            getString(R.string.cytalin_liveness_detection_pass),
            R.drawable.ok, null);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after the pass toast. The result screen's answer comes back in
                // onActivityResult, which reports it and finishes this screen.
                Intent intent = new Intent(OcrLivenessActivity.this, OcrLivenessResultActivity.class);
                intent.putExtra("verification_package_data", getVerificationPackage(livenessDetectionFrames));
                intent.putExtra("url", url);
                intent.putExtra("skipurl", skipUrl);
                intent.putExtra("loginurl", loginUrl);
                // "automatic" is passed through unchanged, defaulting to false.
                intent.putExtra("automatic", getIntent().getBooleanExtra("automatic", false));
                startActivityForResult(intent, 1);
            }
        }, 1000);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // A click on any view using this listener behaves like a back press.
        VdsAgent.onClick(this, v);
        onBackPressed();
    }
}
