/*
 * Runs a face liveness check behind a front-camera preview and turns the verification controller's
 * callbacks into on-screen hints, a countdown, a step indicator, a frame-rate readout and audio
 * prompts. onCreate settles the number of actions, builds the views, opens the camera with a
 * background handler thread, builds the controller and raises a low media volume. Preview frames
 * reach the controller only after the user taps the preview popup's confirm button, which resumes
 * the camera and registers the controller as the preview callback on that thread. The shared
 * verificationDone flag stops later spoken prompts once a success or failure arrives. onDestroy
 * tears everything down in order and nulls the fields.
 */
package mafia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cytalin.camerasdk.PhotoModule;
import com.cytalin.camerasdk.utils.CameraUtil;
import com.cytalin.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.cytalin.face.livenessdetectionviewsdk.uicomponents.CircleImageView;
import com.cytalin.face.livenessdetectionviewsdk.uicomponents.CircularCountDownProgressBar;
import com.cytalin.face.livenessdetectionviewsdk.utils.AudioModule;
import com.cytalin.face.livenessdetectionviewsdk.verification_controller.VerificationController;
import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FacialActionType;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;
import com.cytalin.face.livenessdetectorsdk.utilities.utils.LogUtil;

import junit.framework.Assert;

import mafia.R;

import unnamed.PermissionUtil;

import com.solmero.android.widgets.viewpagerindicator.CirclePageIndicator;

/**
 * Abstract activity that passes itself to the verification controller and gets its progress
 * through the ViewUpdateEventHandlerIf callbacks below.
 */
public abstract class OcrLivenessDetectionMainActivity extends Activity implements ViewUpdateEventHandlerIf {

    /**
     * Log tag taken from the simple class name.
     */
    public static final String TAG = OcrLivenessDetectionMainActivity.class.getSimpleName();

    /**
     * Null after onDestroy, and the lifecycle methods check for that before use.
     */
    private PhotoModule photoModule;

    private String packageName;
    /**
     * Counts instances that have run onCreate but not yet been finalized; it is changed only
     * inside a lock on the class object.
     */
    private static int classObjectCount = 0;

    private RelativeLayout stepHintLayout;
    private CircleImageView stepHintImage;
    private TextView stepHintText;
    private CircularCountDownProgressBar countdownProgressBar;
    private AudioModule audioModule;
    private RelativeLayout stepHintContainer;
    private ImageView resultIcon;
    private TextView resultText;
    /**
     * Starts at 3 and is replaced in onCreate before initViews and initVerification read it for
     * the page indicator and the detector's action count.
     */
    public int faceCheckCount = 3;

    private CirclePageIndicator pageIndicator;

    /**
     * Its visibility doubles as state: GONE means the user has already confirmed, and onResume
     * relies on that to decide whether to resume the preview.
     */
    private View previewPopWindow;
    private Button previewPopConfirm;

    private VerificationController verificationController;
    /**
     * Bound to cameraHandlerThread's looper and later handed to the photo module, so preview
     * frames are delivered off the main thread.
     */
    private Handler cameraHandler;
    private HandlerThread cameraHandlerThread;

    private ImageProcessParameter processParameter;
    private LivenessDetectorConfig detectorConfig;

    private TextView frameRateText;

    /**
     * Set by onLivenessSuccess and onLivenessFail and read before each action prompt is played; it
     * is never reset, so prompts stay off for this instance.
     */
    boolean verificationDone = false;

    /**
     * Frame-rate window start and the number of frames seen since then, used only by
     * onFrameDetected.
     */
    private long lastFrameTime = System.currentTimeMillis();
    private int frameCounter = 0;

    private void initCamera() {
        LogUtil.i(TAG, "[BEGIN] initCamera");
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Checks every camera, so with more than one front-facing camera the last one found sets
        // the facing extra.
        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            LogUtil.i(TAG, "camera id: " + i + ", facing: " + cameraInfo.facing + ", expect facing: "
                    + Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The extras go on the activity's own intent before photoModule.init receives this
                // activity.
                getIntent().putExtra("android.intent.extras.CAMERA_FACING", i);
                getIntent().putExtra("max-preview-width", 961);
                getIntent().putExtra("target-preview-ratio", 1.3333334f);
            }
        }

        photoModule = new PhotoModule();
        // The preview view is looked up by name in the app's package, so setContentView in
        // initViews must run first.
        photoModule.init(this, findViewById(getResources().getIdentifier(
                "cameraPreviewView", "id", packageName)));
        photoModule.setPlaneMode(false, false);
        // The module is started here, but onResume is called only from the confirm button or from
        // onResume once the popup is gone.
        photoModule.onStart();

        // 开启一个独立的线程，用来向PhotoModule回调函数中传入输入帧。不要在主线程中传入
        cameraHandlerThread = new HandlerThread("CameraHandlerThread");
        cameraHandlerThread.start();
        cameraHandler = new Handler(cameraHandlerThread.getLooper());
        LogUtil.i(TAG, "[END] initCamera");
    }

    /**
     * Must run before initCamera and before any controller callback, since both use the views
     * found here.
     */
    private void initViews() {
        // For API < 16 only. Use FULLSCREEN
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(getResources().getIdentifier(
                "cytalin_activity_ocrliveness_detection_main", "layout", packageName));

        // 显示提示信息的layout
        stepHintLayout = (RelativeLayout) OcrLivenessDetectionMainActivity.this
                .findViewById(getResources().getIdentifier(
                        "cytalin_step_hint_layout", "id", packageName));

        // 提示信息中用于显示动画的部分
        stepHintImage = (CircleImageView) this.findViewById(getResources().getIdentifier(
                "cytalin_step_hint_image", "id", packageName));
        // Paired with stop() in onDestroy.
        stepHintImage.start();

        // 提示信息中用于显示文字的部分
        stepHintText = (TextView) this.findViewById(getResources().getIdentifier(
                "cytalin_step_hint_text", "id", packageName));

        // 动作执行剩余时间显示控件
        countdownProgressBar = (CircularCountDownProgressBar) this.findViewById(getResources().getIdentifier(
                "cytalin_step_countdown_progressbar", "id", packageName));
        // Hidden until onPrestartSuccess shows it.
        countdownProgressBar.setVisibility(View.INVISIBLE);

        stepHintContainer = (RelativeLayout) OcrLivenessDetectionMainActivity.this
                .findViewById(getResources().getIdentifier("cytalin_step_hint_layout",
                        "id", packageName));

        // 用于展示检测结果的图标
        resultIcon = (ImageView) OcrLivenessDetectionMainActivity.this
                .findViewById(getResources().getIdentifier("cytalin_result_icon",
                        "id", packageName));

        // 用于展示检测结果的文字
        resultText = (TextView) OcrLivenessDetectionMainActivity.this
                .findViewById(getResources().getIdentifier("cytalin_result_text",
                        "id", packageName));

        pageIndicator = (CirclePageIndicator) this.findViewById(getResources()
                .getIdentifier("indicator", "id", packageName));
        // Sets the dot count from faceCheckCount, so the value must already be settled in
        // onCreate.
        pageIndicator.setRealCount(faceCheckCount);

        audioModule = new AudioModule();

        // preview pop
        previewPopConfirm = (Button) findViewById(R.id.cytalin_preview_pop_confirm);
        previewPopWindow = findViewById(R.id.cytalin_preview_pop_window);
        // The confirm tap is what starts detection input: it hides the popup, resumes the camera
        // and then attaches the controller as the frame callback.
        previewPopConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                previewPopWindow.setVisibility(View.GONE);
                if (photoModule != null) {
                    photoModule.onResume();
                } else {
                    // With no photo module the check is failed with code 5, and the
                    // setPreviewDataCallback call below then throws a NullPointerException that is
                    // caught and logged.
                    onLivenessFail(5, null);
                }

                try {
                    // Frames go to verificationController on cameraHandler's thread, as the
                    // Chinese comment in initCamera requires.
                    photoModule.setPreviewDataCallback(verificationController, cameraHandler);
                } catch (NullPointerException e) {
                    Log.e(TAG, "PhotoModule set callback failed", e);
                }

                // Plays the get-ready clip whether or not the camera was resumed.
                if (audioModule != null) {
                    audioModule.playAudio(
                            OcrLivenessDetectionMainActivity.this, "cytalin_step_hint_getready");
                }
            }
        });

        // FrameRate
        frameRateText = (TextView) findViewById(getResources().getIdentifier(
                "cytalin_frame_rate_text", "id", packageName));
    }

    /**
     * Raises a quiet music stream to a floor, for example current 3 with max 15 gives min(5, 15) =
     * 5, and current 3 with max 4 gives 4, while a current 7 is left alone.
     */
    private void adjustVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Without MODIFY_AUDIO_SETTINGS it returns before changing the mode or the volume.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                PermissionUtil.DEFAULT_MODE)) return;
        am.setMode(AudioManager.MODE_NORMAL);

        int minVolume = 5;
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume <= minVolume) {
            int targetVolume = Math.min(minVolume, am
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            am.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
        }
    }

    /**
     * Builds processParameter and detectorConfig, which initVerification then hands to the
     * controller; validate() may throw, and the caller catches it.
     */
    private void initDetectorConfig() throws Exception {

        /****************************************************************************************************
         * 设置对图片的预处理
         ****************************************************************************************************/
        {
            // 图片是否需要被拉伸的标志
            boolean resized = false;
            // 图片对比度的乘数
            float contrastGainAlpha = 1.0f;
            // 图片明度的偏移
            float brightnessGainBeta = 0.0f;
            // 图片旋转角度
            int orientation = 90;
            // 创建图片处理配置信息
            processParameter = new ImageProcessParameter(resized, contrastGainAlpha,
                    brightnessGainBeta, orientation);
        }

        /****************************************************************************************************
         * 设置部分配置项
         ****************************************************************************************************/
        {
            // 创建活体检测配置信息
            detectorConfig = new LivenessDetectorConfig();

            // 使用预定义的配置信息
            detectorConfig.usePredefinedConfig(0);

            // 指定应执行动作的数目
            detectorConfig.totalActions = faceCheckCount;
        }

        // 验证配置信息
        if (detectorConfig != null) detectorConfig.validate();
    }

    /**
     * A config failure is only logged, so the controller is still built with whatever the two
     * fields hold at that point.
     */
    private void initVerification() {
        try {
            initDetectorConfig();
        } catch (Exception e) {
            LogUtil.e(TAG, "Failed to set parameter...", e);
        }
        // Controller callbacks are given a handler on the main looper, which is where the view
        // updates in the callbacks below need to run.
        verificationController = new VerificationController(
                AccessInfo.getInstance(), this,
                processParameter, detectorConfig, this, new Handler(Looper.getMainLooper()));
    }

    /**
     * Counts onCreate calls against finalize calls to track how many instances are still alive.
     */
    private void countInstance() {
        synchronized (OcrLivenessDetectionMainActivity.class) {
            classObjectCount++;
        }
        Log.i(TAG, "OcrLivenessDetectionMainActivity classObjectCount onCreate: " + classObjectCount);

        // At the tenth live instance a collection is requested, and the assertion below then
        // throws AssertionFailedError, because it needs the count to stay under ten.
        if (classObjectCount == 10) {
            System.gc();
        }
        Assert.assertTrue(classObjectCount < 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a failing assertion ends creation before any setup is
        // done.
        countInstance();

        Log.i(TAG, "[BEGIN] OcrLivenessDetectionMainActivity::onCreate()");
        super.onCreate(savedInstanceState);

        packageName = getPackageName();
        try {
            // Order of precedence: the integer resource, then 3 if that resource is missing, then
            // any positive "faceCheckCount" intent extra; for example resource 4 with extra 6
            // gives 6, and with the extra absent (-1) or 0 it stays 4.
            faceCheckCount = getResources().getInteger(R.integer.face_detect_frames);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            faceCheckCount = 3;
        }
        // if set in the intent, override default setting
        int checkCount = getIntent().getIntExtra("faceCheckCount", -1);
        if (checkCount > 0) {
            faceCheckCount = checkCount;
        }
        // Views come first so initCamera can find the preview view, and the camera handler must
        // exist before the confirm button can be tapped to use it.
        initViews();
        initCamera();
        initVerification();
        adjustVolume();
        Log.i(TAG, "[END] OcrLivenessDetectionMainActivity::onCreate()");
    }

    /**
     * 开始活体检测，可在合适时机调用
     */
    public void startDetection() {
        try {
            // Advances only from step 0. Repeated calls cannot skip steps, and a call after onDestroy
            // (controller null) is caught and logged.
            if (verificationController.getCurrentStep() == 0) {
                verificationController.nextVerificationStep();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法开始活体检测...", e);
        }
    }

    /**
     * Runs when the collector finalizes the instance; the decrement is locked on the same class
     * object as countInstance's increment.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            LogUtil.e(TAG, "无法完成finalize...", e);
        }

        synchronized (OcrLivenessDetectionMainActivity.class) {
            classObjectCount--;
        }
        Log.i(TAG, "OcrLivenessDetectionMainActivity classObjectCount finalize: " + classObjectCount);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "[BEGIN] OcrLivenessDetectionMainActivity::onPause()");
        super.onPause();

        // Null once onDestroy has run.
        if (null != photoModule) {
            photoModule.onPause();
        }
        Log.i(TAG, "[END] OcrLivenessDetectionMainActivity::onPause()");
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "[BEGIN] OcrLivenessDetectionMainActivity::onResume()");
        super.onResume();
        // On the first resume the popup is still visible, so the preview stays paused until the
        // confirm button resumes it.
        if (null != photoModule && previewPopWindow != null
                && previewPopWindow.getVisibility() == View.GONE) {
            photoModule.onResume();
        }

        Log.i(TAG, "[END] OcrLivenessDetectionMainActivity::onResume()");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "[BEGIN] OcrLivenessDetectionMainActivity::onDestroy()");
        super.onDestroy();

        if (null != photoModule) {
            // The camera is stopped before the handler thread ends and the controller is
            // uninitialized.
            photoModule.onStop();
        }
        photoModule = null;
        // Cleared together with photoModule so the static field no longer holds a context after
        // destroy.
        CameraUtil.sContext = null;

        if (audioModule != null) {
            audioModule.release();
            audioModule = null;
        }
        if (stepHintImage != null) {
            stepHintImage.stop();
        }

        stepHintImage = null;
        if (cameraHandlerThread != null) {
            try {
                // quit() drops messages still queued, and join() waits for the thread to finish,
                // so no frame is being handled on it when the controller is uninitialized below.
                cameraHandlerThread.quit();
                cameraHandlerThread.join();
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "Fail to join CameraHandlerThread", e);
            }
        }
        cameraHandlerThread = null;
        // Calling uninit after the join keeps frame delivery from overlapping with the
        // controller's teardown.
        if (verificationController != null) verificationController.uninit();
        verificationController = null;

        // Each view or module is released and then nulled, so callbacks that arrive later see
        // null.
        if (countdownProgressBar != null) countdownProgressBar.destory();
        countdownProgressBar = null;
        Log.i(TAG, "[END] OcrLivenessDetectionMainActivity::onDestroy()");
    }

    @Override
    public void onInitializeSucc() {

    }

    @Override
    public void onInitializeFail(Throwable throwable) {

    }

    @Override
    public void onLivenessSuccess(LivenessDetectionFrames storeFrames) {
        try {
            // Only marks the check as finished, which silences the prompts queued in
            // onActionChanged.
            verificationDone = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "TODO", e);
        }
    }

    @Override
    public void onLivenessFail(final int errorCode, LivenessDetectionFrames storeFrames) {
        try {
            // Set before the audio so a pending delayed clip is skipped even if playback throws.
            // Error code 3 plays the verification-fail clip and 4 the timeout clip. Other codes,
            // including 5 from the confirm button, are silent. The catch also covers audioModule
            // being null after onDestroy.
            verificationDone = true;
            if (3 == errorCode) {
                audioModule.playAudio(this, "cytalin_step_hint_verificationfail");
            } else if (4 == errorCode) {
                audioModule.playAudio(this, "cytalin_step_hint_timeout");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "TODO", e);
        }
    }

    @Override
    public void onFrameDetected(int currentStepIndex, int currentStep,
                                int remainingStep, int remainingTime) {
        LogUtil.i(TAG, "[BEGIN] onFrameDetected");
        LogUtil.i(TAG, "[BEGIN] onFrameDetected " + remainingTime);
        // Both this and onActionChanged pass a total of 10000, so the bar is drawn as
        // remainingTime out of 10000.
        countdownProgressBar.setRemainTimeSecond(remainingTime, 10000);

        // Counts callbacks until more than 1000 ms have passed, then shows the count and restarts,
        // for example 24 frames by 1003 ms shows "FrameRate: 24 FPS"; the window can run past one
        // second, so the figure is approximate.
        frameCounter++;
        long current = System.currentTimeMillis();
        if (current - lastFrameTime > 1000) {
            lastFrameTime = current;
            frameRateText.setText("FrameRate: " + frameCounter + " FPS");
            frameCounter = 0;
        }

        LogUtil.i(TAG, "[END] onFrameDetected");
    }

    @Override
    public void onActionChanged(int lastAction, int lastActionResult,
                                int newAction, int actionIndex) {
        LogUtil.i(TAG, "[BEGIN] onActionChanged, current action index: " + actionIndex + " , "
                + lastAction + " -> " + newAction + ", result: " + lastActionResult);
        // actionIndex moves the indicator built with faceCheckCount dots.
        pageIndicator.setCurrentItem(actionIndex);
        int promptID = getResources().getIdentifier("cytalin_step_hint_normal", "string", packageName);
        getString(promptID);
        // Picks the hint string resource by action code; a code without a case keeps the normal
        // hint looked up above.
        switch (newAction) {
            case 3:
                promptID = getResources().getIdentifier("cytalin_step_hint_eyeclose", "string", packageName);
                break;
            case 1:
                promptID = getResources().getIdentifier("cytalin_step_hint_mouthopen", "string", packageName);
                break;
            case 60:
                promptID = getResources().getIdentifier("cytalin_step_hint_headshake", "string", packageName);
                break;
            case 53:
                promptID = getResources().getIdentifier("cytalin_step_hint_headup", "string", packageName);
                break;
            case 51:
                promptID = getResources().getIdentifier("cytalin_step_hint_headleft", "string", packageName);
                break;
            case 52:
                promptID = getResources().getIdentifier("cytalin_step_hint_headright", "string", packageName);
                break;
            case 0:
                promptID = getResources().getIdentifier("cytalin_step_hint_normal", "string", packageName);
                break;
        }
        int realPromptID = promptID;
        stepHintText.setText(getString(realPromptID));

        // Each new action resets the countdown bar to full.
        countdownProgressBar.setRemainTimeSecond(10000, 10000);
        stepHintImage.updateAnimation(FacialActionType.getStepHintAnimationList(newAction), 1000);
        try {
            // The generic next-action clip plays at once, and the action-specific clip plays one
            // second later.
            if (!verificationDone) {
                audioModule.playAudio(this, "cytalin_step_hint_nextaction");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "TODO", e);
        }
        final int nextStep = newAction;
        // new Handler() binds to the calling thread's looper, and the runnable checks
        // verificationDone again, so a result that arrives within that second suppresses the clip;
        // the catch also covers audioModule being null after onDestroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!verificationDone) {
                        audioModule.playAudio(OcrLivenessDetectionMainActivity.this,
                                FacialActionType.getStringResourceName(nextStep));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "TODO", e);
                }
            }
        }, 1000);

        LogUtil.i(TAG, "[END] onActionChanged");
    }

    @Override
    public void onPrestartSuccess(LivenessDetectionFrames storeFrames) {
        LogUtil.i(TAG, "[BEGIN] onPrestartSuccess");
        // The bar hidden in initViews is shown here at full time once the pre-start check passes.
        countdownProgressBar.setRemainTimeSecond(10000, 10000);
        countdownProgressBar.setVisibility(View.VISIBLE);
        LogUtil.i(TAG, "[END] onPrestartSuccess");
    }

    @Override
    public void onPrestartFail(final int errorType) {
        // Only logs, so a pre-start failure leaves the screen unchanged.
        LogUtil.wtf(TAG, "[END] onPrestartFail");
    }

    @Override
    public void onPrestartFrameDetected(final PrestartDetectionFrame storeFrame,
                                        int detectionFrameCount) {
        // Only logs entry and exit for each pre-start frame.
        LogUtil.i(TAG, "[BEGIN] onPrestartFrameDetected");
        LogUtil.i(TAG, "[END] onPrestartFrameDetected");
    }
}
