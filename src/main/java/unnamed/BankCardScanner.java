package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;

import exocr.bankcard.BankCardRecognizer;
import exocr.bankcard.EXBankCardInfo;

import garronix.bankcard.BankCardOcrActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 银行卡识别。getInstance().startScan 打开 ocr 模块的银行卡识别界面，parseResult 读它的结果；new BankCardScanner
 * (activity) 为扫描界面的小相机：后置相机的预览帧交给识别引擎（exocr），识别出卡号时交给界面
 * （onCardInfoDetected），第一帧到来时通知界面（onFirstPreviewFrame）。
 */
public class BankCardScanner implements Camera.PreviewCallback {
    private static BankCardScanner instance;

    public int previewWidth;
    public int previewHeight;

    private final BankCardOcrActivity activity;
    private Camera camera;
    private boolean scanning;
    private boolean torchOn;
    private boolean firstFrame = true;

    public BankCardScanner(BankCardOcrActivity activity) {
        this.activity = activity;
    }

    public static synchronized BankCardScanner getInstance() {
        if (instance == null) {
            instance = new BankCardScanner(null);
        }
        return instance;
    }

    public void startScan(Activity activity, int requestCode) {
        BankCardDetectHelper.newInstance().start(activity, requestCode);
    }

    public static BankCardDto parseResult(Intent data) {
        return BankCardDetectHelper.getBankCardFromIntent(data);
    }

    /**
     * 打开相机，得到预览的大小；相机打不开时抛出 RuntimeException
     */
    public void init() {
        camera = Camera.open();
        if (camera == null) {
            throw new RuntimeException("no camera");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
    }

    public boolean startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return false;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            return false;
        }
        firstFrame = true;
        camera.setPreviewCallback(this);
        camera.startPreview();
        scanning = true;
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (firstFrame) {
            firstFrame = false;
            activity.onFirstPreviewFrame();
        }
        if (!scanning || data == null) {
            return;
        }
        YuvImage frame = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 90, jpeg);
        EXBankCardInfo info = BankCardRecognizer.recognize(jpeg.toByteArray());
        if (info.charCount > 0) {
            activity.onCardInfoDetected(info);
        }
    }

    /**
     * 暂停识别，预览继续
     */
    public void pause() {
        scanning = false;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public void showHint(String hint) {
        Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开关闪光灯，相机不支持时返回 false
     */
    public boolean setTorch(boolean on) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        torchOn = on;
        return true;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * 预览画面中银行卡的取景框：居中，宽为预览宽的 80%，银行卡的宽高比（85.6 : 54）
     */
    public Rect getGuideRect() {
        int width = previewWidth * 8 / 10;
        int height = width * 540 / 856;
        int left = (previewWidth - width) / 2;
        int top = (previewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * 停止预览，释放相机
     */
    public void releaseResources() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        scanning = false;
    }

    public void release() {
        releaseResources();
    }
}
