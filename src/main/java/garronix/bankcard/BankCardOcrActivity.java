/*
 * Runs a full-screen camera scan for a bank card and hands the recognised number on. onCreate
 * reads the launch options from the intent, then builds the scanner and a view stack with the
 * camera preview under a guide overlay. onResume restarts the preview and posts a 15-second hint
 * timer, which onPause removes. The scanner calls back into onFirstPreviewFrame to place the guide
 * box, and into onCardInfoDetected or onFullImageReady with results. Each result either opens the
 * confirmation screen, or finishes this activity and reports through the static callback,
 * optionally uploading the full image on a background thread.
 */
package garronix.bankcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.misaza.HeroFragment;
import com.misaza.HeroFragmentActivity;

import exocr.bankcard.EXBankCardInfo;

import java.io.File;

import mafia.MafiaOcrView;
import mafia.R;
import mafia.activities.OcrBankCardConfirmActivity;
import mafia.activities.OcrConfirmActivity;

import unnamed.OcrUploader;
import unnamed.BankCardScanner;
import unnamed.CameraPreviewView;

public class BankCardOcrActivity extends HeroFragmentActivity {
    public String logTag = "BankCardOcrActivity";
    /**
     * 小相机对象
     */
    private BankCardScanner scanner;
    /**
     * 相机取景器
     */
    CameraPreviewView cameraView;
    /**
     * 遮罩层
     */
    private OverlayView overlayView;
    /**
     * 界面根布局
     */
    private FrameLayout rootLayout;
    /**
     * 边框区域
     */
    private Rect guideRect;

    /**
     * 是否有摄像头
     */
    private boolean cameraAvailable;
    /**
     * 识别结果
     */
    private EXBankCardInfo cardInfo;
    /**
     * Crop of the card area from the last detection; being static it is shared across instances,
     * and the previous bitmap is recycled before a new one is stored.
     */
    public static Bitmap cardBitmap = null;
    /**
     * Full frame of the last result, also static; recycleFullImage frees it before each
     * replacement.
     */
    public static Bitmap fullImage = null;
    /**
     * Read from the launch intent in onCreate, defaulting to true; when true, each accepted result
     * opens the confirmation screen instead of finishing here.
     */
    private boolean needConfirm;
    private String imageUrl;
    /**
     * Optional name from the launch intent; when present it is forwarded to the confirmation
     * screen and replaces the generated upload name.
     */
    private String fileName = null;
    private boolean autoUpload = false;

    private Handler handler = new Handler();
    /**
     * Posted by onResume with a 15000 ms delay and removed in onPause, so the timeout hint appears
     * only if the activity stays resumed that long.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            //多长时间没识别成功则显示超时提示
            scanner.showHint(getString(R.string.ocr_scan_overtime_hint));
            overlayView.showTimeoutHint(true);
        }
    };

    /**
     * Shows a long toast centred with a 60-pixel vertical offset, handing it to VdsAgent.showToast
     * for display.
     */
    private void showMessage(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 60); // 设置Toast显示位置
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            VdsAgent.showToast(toast);
        }

    }

    /**
     * Returns false for any context; setupLayout passes this value to the overlay.
     */
    public static boolean isSupported(Context ctx) {
        return false;
    }

    /**
     * Probes the camera by opening it once: a RuntimeException from Camera.open or a null camera
     * both yield false. On success the camera is released straight away, leaving it free for the
     * scanner to open.
     */
    public static boolean isCameraAvailable() {
        Camera cam = null;
        boolean camAvailable = true;
        try {
            cam = Camera.open();
        } catch (RuntimeException e) {
            camAvailable = false;
        }
        if (cam != null) {
            if (camAvailable) {
                cam.release();
            }
            return camAvailable;
        } else {
            return false;
        }
    }

    /**
     * Runs once from onCreate. If scanner init or setupLayout throws, the message is toasted, and
     * if this happens before the preview view exists, cameraView stays null and restartPreview
     * later returns false.
     */
    private void initScanner() {
        cameraAvailable = isCameraAvailable();
        if (cameraAvailable) {
            Log.i("DEBUG_TIME1","CardRecoActivity_onCreate="+System.currentTimeMillis());
            Log.i("DEBUG_TIME1","CardRecoActivity_onCreate="+System.currentTimeMillis());
            try {
                guideRect = new Rect();
                scanner = new BankCardScanner(this);

                // 初始化识别引擎
                scanner.init();
                setupLayout();
            } catch (Exception e) {
                // 相机不可用（被禁用）或者其它一些原因导致相机录制启动失败。
                showMessage(e.getMessage());
            }
            Log.i("DEBUG_TIME","CardRecoActivity_onCreate="+System.currentTimeMillis());
        } else {
            // 相机不可用
            showMessage(getString(R.string.ocr_camera_open_fail));
        }
    }

    /**
     * Places the preview view and the overlay in one frame, both filling it, so the overlay draws
     * above the camera image. The preview view is sized from the scanner's preview width and
     * height, so scanner.init must already have run.
     */
    private void setupLayout() {
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParam);

        FrameLayout cameraLayout = new FrameLayout(this);
        //小相机取景器
        cameraView = new CameraPreviewView(this, null, scanner.previewWidth, scanner.previewHeight);
        android.widget.FrameLayout.LayoutParams fsvLayoutParam = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        cameraView.setLayoutParams(fsvLayoutParam);
        cameraLayout.addView(cameraView);//设置小相机取景器

        //遮罩层
        overlayView = new OverlayView(this, null, isSupported(this));
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //设置遮罩层颜色
        overlayView.setGuideColor(0xff00ff00);//绿色
        cameraLayout.addView(overlayView);
        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootParam.addRule(RelativeLayout.ABOVE, 2);
        //把遮罩层和小相机取景器加在根布局中
        rootLayout.addView(cameraLayout, rootParam);
        setContentView(rootLayout);
    }

    /**
     * 回收全图对象
     */
    private void recycleFullImage() {
        // The isRecycled check keeps a bitmap from being recycled twice, since several paths call
        // this.
        if (fullImage != null && !fullImage.isRecycled()) {
            fullImage.recycle();
        }
    }

    /**
     * 进入手动检查识别页面
     */
    private void openConfirmActivity() {
        // Passes the recognised number, plus the url, autoUpload and canEdit options copied from
        // this activity's own launch intent, then finishes. cardInfo must be non-null when this
        // runs.
        Intent intent = new Intent(this, OcrBankCardConfirmActivity.class);
        intent.putExtra("scanType", "bankCard");
        intent.putExtra("contentFirst", cardInfo.strNumbers);
        intent.putExtra("url", getIntent().getStringExtra("url"));
        intent.putExtra("autoUpload", getIntent().getBooleanExtra("autoUpload", false));
        intent.putExtra("canEdit", getIntent().getBooleanExtra("canEdit", false));
        if (fileName != null) {
            intent.putExtra("fileName", fileName);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Takes a full image without digits: cardInfo becomes a new empty EXBankCardInfo, so the
     * callback gets type 2 with an empty string. A null image is ignored.
     */
    public void onFullImageReady(Bitmap image) {
        if (image != null) {
            recycleFullImage();
            fullImage = image;
            //识别接口本地入口暂停
            scanner.pause();

            cardInfo = new EXBankCardInfo();
            if (needConfirm) {
                // 进入手动检查界面
                openConfirmActivity();
            } else {
                // 不用手动检查,直接关闭界面
                recycleFullImage();
                // finish only schedules destruction, so the callback below still runs in this
                // call.
                finish();
                if (confirmCallback != null && cardInfo != null) {
                    confirmCallback.onScanSuccess(
                            2,
                            "",
                            null,
                            null
                    );
                }
            }
        }
    }

    public void onCardInfoDetected(EXBankCardInfo cardInfo) {
        Log.d(logTag, "processDetections");
        // The scanner is paused before the result is examined.
        scanner.pause();
        // Only a result with at least one character is accepted; with a charCount of zero nothing
        // past the pause happens here.
        if (cardInfo.charCount > 0) {
            this.cardInfo = cardInfo;
            // The old static crop is freed before the new one from this result replaces it.
            if (cardBitmap != null && !cardBitmap.isRecycled()) {
                cardBitmap.recycle();
            }
            //截取卡片这一部分图片
            cardBitmap = this.cardInfo.bitmap;

            recycleFullImage();
            //获取卡片全图
            fullImage = this.cardInfo.fullImage;
            if (needConfirm) {
                // 进入手动检查界面
                openConfirmActivity();
            } else {
                // 不用手动检查,如果配置了自动上传且有上传地址则传图，否则直接关闭界面
                if (autoUpload && imageUrl != null) {
                    // Example: with an intent fileName of card1 the upload uses card1; without it,
                    // buildFileName supplies the name.
                    String fileName = OcrConfirmActivity.buildFileName("bankCard", "");
                    if (BankCardOcrActivity.this.fileName != null) {
                        fileName = BankCardOcrActivity.this.fileName;
                    }
                    // The full image goes to the upload thread, which recycles it after success or
                    // failure, so it is not recycled on this path.
                    saveImageAndUpload(imageUrl, "dr_bank_tmp", fullImage, fileName);
                } else {
                    recycleFullImage();
                }
                finish();
                // Reports type 2 with the detected digits after finishing; a null callback skips
                // reporting.
                if (confirmCallback != null && this.cardInfo != null) {
                    confirmCallback.onScanSuccess(
                            2,
                            this.cardInfo.strNumbers,
                            null,
                            null
                    );
                }

            }
        }
    }

    /**
     * 保存图片并上传
     *
     * @param authUrl        上传地址
     * @param fileName       本地临时图片名
     * @param image          要上传的图片
     * @param uploadFileName 上传后的文件名
     */
    protected void saveImageAndUpload(final String authUrl, final String fileName, final Bitmap image, final String uploadFileName) {
        // Saving and uploading run on a new thread. If saveBitmap returns null, nothing is
        // uploaded and the image is not recycled.
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File tmpPic = OcrConfirmActivity.saveBitmap(BankCardOcrActivity.this, fileName, image);
                if (tmpPic != null) {
                    OcrUploader.getInstance();
                    // The upload carries the session id from MafiaOcrView along with the auth URL,
                    // the saved file path and the target name.
                    OcrUploader.upload(authUrl, tmpPic.getAbsolutePath(), uploadFileName, new OcrUploader.UploadCallback() {
                                @Override
                                public void onSuccess(String url, Object extra) {
                                    // The uploaded image is freed only after success or error; a
                                    // cancelled upload leaves it in place.
                                    if (image != null && !image.isRecycled()) {
                                        image.recycle();
                                    }
                                }

                                @Override
                                public void onCancel(String url, Object extra) {

                                }

                                @Override
                                public void onFailure(String url, Object extra) {
                                    if (image != null && !image.isRecycled()) {
                                        image.recycle();
                                    }
                                }
                            },
                            MafiaOcrView.getSessionId());
                }
            }
        });
        uploadThread.start();
    }

    /**
     * 开启闪光灯
     */
    void setTorchEnabled(boolean enabled) {
        // Does nothing before setupLayout has built both views, or after onDestroy clears
        // overlayView.
        if (cameraView != null && overlayView != null) {
            boolean canEnable = scanner.setTorch(enabled);
            // The overlay's torch state follows the request only when the scanner reports the
            // torch could be set.
            if (canEnable) {
                overlayView.setTorchOn(enabled);
            }
        }
    }

    public void onFirstPreviewFrame() {
        Log.d(logTag, "mFirstPreviewFrame");
        SurfaceView surfaceView = cameraView.getSurfaceView();
        int offsetW = surfaceView.getLeft();
        int offsetH = surfaceView.getTop();
        int dw = surfaceView.getRight();
        int dh = surfaceView.getBottom();
        Log.i("DEBUG_TIME","CardRecoActivity_InvalidateOverlapView="+System.currentTimeMillis());
        // 获得裁边框
        guideRect = scanner.getGuideRect();
        // 按取景器宽度缩放裁边框并平移到取景器位置
        float scale = surfaceView.getWidth() * 1.0f / scanner.previewWidth;
        guideRect.left = (int) (guideRect.left * scale);
        guideRect.top = (int) (guideRect.top * scale);
        guideRect.right = (int) (guideRect.right * scale);
        guideRect.bottom = (int) (guideRect.bottom * scale);
        // Shifts the scaled box by the surface's left and top so it lines up with the preview
        // inside the overlay.
        guideRect.offset(offsetW, offsetH);

        if (overlayView != null) {
            overlayView.setCameraPreviewRect(new Rect(offsetW, offsetH, dw, dh));
            overlayView.setGuideAndRotation(guideRect);
        }
    }

    public boolean restartPreview() {
        Log.d(logTag, "restartPreview()");
        // Clearing cardInfo discards any earlier result before the preview starts again.
        cardInfo = null;
        boolean status_ok = false;
        if (cameraView != null) {
            status_ok = scanner.startPreview(cameraView.getPreviewHolder());
            // Hides a timeout hint left from an earlier run; onResume posts the timer again after
            // a successful restart.
            overlayView.showTimeoutHint(false);
        }
        return status_ok;
    }

    /**
     * 切换闪光灯模式
     */
    void toggleTorch() {
        // Toggles based on the scanner's own torch state, not the overlay's.
        setTorchEnabled(!scanner.isTorchOn());
    }

    @Override
    public HeroFragment createFragment() {
        return null;
    }

    /**
     * 释放一些资源
     */
    void releaseScanner() {
        if (scanner != null) {
            scanner.releaseResources();
        }
    }

    void resumeScan() {
        scanner.setScanning(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 with RESULT_OK changes the number; a null updatedBankCard keeps the
        // detected digits, and cardInfo must already be set.
        if (1000 == requestCode) {
            if (RESULT_OK == resultCode) {
                String contentFirst = data.getStringExtra("updatedBankCard");
                if (contentFirst != null) {
                    cardInfo.strNumbers = contentFirst;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static listener shared by all instances; it receives type 2 results when no confirmation is
     * needed, and null turns reporting off.
     */
    private static OcrConfirmActivity.OcrConfirmScanListener confirmCallback;

    public static void setConfirmCallback(OcrConfirmActivity.OcrConfirmScanListener listener) {
        confirmCallback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(logTag, "onCreate() ================================================================");
        super.onCreate(savedInstanceState);
        this.needConfirm = getIntent().getBooleanExtra("needConfirm", true);
        this.imageUrl = getIntent().getStringExtra("url");
        this.autoUpload = getIntent().getBooleanExtra("autoUpload", false);
        this.fileName = getIntent().getStringExtra("fileName");
        initScanner();
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy()");
        // Clearing overlayView first turns later setTorchEnabled calls into no-ops.
        overlayView = null;
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is switched off before the scanner pauses, and the pending timeout hint is
        // cancelled.
        setTorchEnabled(false);
        if (scanner != null) {
            scanner.pause();
        }
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped entirely when no camera was found in onCreate, so no preview starts and no timer
        // is posted.
        if (cameraAvailable) {
            Log.i("DEBUG_TIME","CardRecoActivity_onResume1="+System.currentTimeMillis());
            this.getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.i("DEBUG_TIME","CardRecoActivity_onResume2="+System.currentTimeMillis());
            if (!restartPreview()) {
                Log.e(logTag, "Could not connect to camera.");
            } else {
                setTorchEnabled(false);
                // The torch is forced off and the 15-second hint timer starts only after the
                // preview restarts successfully.
                handler.postDelayed(timeoutTask, 15000);
            }

            Log.i("DEBUG_TIME","CardRecoActivity_onResume3="+System.currentTimeMillis());
        }
    }
}
