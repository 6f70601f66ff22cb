/*
 * Shows the retry screen after a failed face check. The start button loads the borrower summary
 * and restarts detection through FaceAuthActivity.startFaceDetect. When that flow returns
 * RESULT_OK with request code 1000, the face data is written to a timestamped file in the cache
 * folder set up in initView, then posted for verification. verifyFace and loadUserInfo are
 * protected so a subclass can point them at other endpoints. Pressing back reports a failed result
 * when a router key was passed in.
 */
package com.solmero.android.borrow.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.router.RouterAuthUtils;
import com.solmero.android.borrow.service.FaceDetectVerifyRequest;
import com.solmero.android.borrow.service.NBABorrowerQueryRequest;
import com.solmero.android.borrow.service.entity.FaceVerifyEntity;
import com.solmero.android.borrow.service.entity.NBABorrowerSummaryEntity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.ocr.facedetect.utils.IoUtils;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FaceAuthFailedActivity extends BaseActivity {

    private static final String TAG = "FaceAuthFailedActivity";

    @Res
    private Button btnStart;
    @Res
    private TextView tvHasProblem;

    /**
     * Absolute path of the detection cache folder; it is set in initView and used to name the
     * files written in onActivityResult.
     */
    private String cachePath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_auth_failed;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle("");

        setOnClickListeners(btnStart, tvHasProblem);

        initCacheDir();
    }

    /**
     * The mkdir result is not checked, so the path is stored even if the folder could not be made.
     */
    private void initCacheDir() {
        File ocrFacedetectCacheDir = new File(getCacheDir(), "ocr_facedetect_cache");
        if (!ocrFacedetectCacheDir.exists()) {
            ocrFacedetectCacheDir.mkdir();
        }
        cachePath = ocrFacedetectCacheDir.getAbsolutePath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode first. RESULT_OK is acted on only for request code 1000, while
        // RESULT_CANCELED shows the failure toast for any request code.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1000) {
                    String result = data.getStringExtra("extra_megvil_face_detect_result");
                    final String bizToken = data.getStringExtra("extra_megvil_face_detect_token");
                    String faceData = data.getStringExtra("extra_megvil_face_detect_data");

                    // Empty face data does nothing: no toast and no request. Otherwise the
                    // string's bytes are written asynchronously, the new path goes to
                    // uploadFaceImage, and a write error is only printed.
                    if (!TextUtils.isEmpty(faceData)) {
                        IoUtils.writeBytesAsync(faceData.getBytes(),
                                cachePath + File.separator + "face_detect_" + System.currentTimeMillis(),
                                imagePath ->uploadFaceImage(bizToken,imagePath),
                                error -> logError(error));
                    }
                }
                break;

            case RESULT_CANCELED:
                ToastUtil.show(this, getString(R.string.recognizeFailed));
                break;
            default:
                break;
        }
    }

    /**
     * Only forwards to verifyFace, which subclasses override.
     */
    private void uploadFaceImage(final String bizToken, String imagePath) {
        verifyFace(bizToken, imagePath);
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }


    /**
     * Posts the saved file as the "megliveData" part through FaceDetectVerifyRequest and hides the
     * loader on every response. On FINISHED or PASSED without a router key it opens AuthActivity
     * and keeps this screen open; with a key it reports success and finishes. Other statuses show
     * a failure toast, and content-less responses do nothing further.
     */
    protected void verifyFace(final String bizToken, String imagePath) {
        File file = new File(imagePath);
        // 创建 RequestBody，用于封装 构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // 创建 MultipartBody.Part  请求实体
        MultipartBody.Part body = MultipartBody.Part.createFormData("megliveData",file.getName(), requestFile);
        showLoading(false);
        Consumer<ContentWrapper> success = wrapper -> {
            hideLoading(true);
            FaceVerifyEntity entity = (FaceVerifyEntity) wrapper.getContent();
            if (entity != null) {
                if ("FINISHED".equals(entity.getFaceReconStatus())
                        || "PASSED".equals(entity.getFaceReconStatus())) {
                    String key = RouterAuthUtils.getUniqueKey(this);
                    ToastUtil.show(this, "授权成功");
                    if (!RouterAuthUtils.hasUniqueKey(this)) {
                        //无 unique key 时跳转到认证列表
                        Intent intent = new Intent(this, AuthActivity.class);
                        startActivity(intent);
                    } else {
                        RouterAuthUtils.sendResult(key, "FACE_RECOGNITION", true, null);
                        finish();
                    }
                } else {
                    ToastUtil.show(this, "授权失败");
                }
            }
        };
        Consumer<Throwable> error = e -> {
            hideLoading(true);
            e.printStackTrace();
            ToastUtil.show(this, e.getMessage());
        };
        addDisposable(ServiceCreator.createFlowableV3("faceDetectVerify", retrofit.create(FaceDetectVerifyRequest.class).verify(bizToken, body)).subscribe(success, error));
    }

    /**
     * Fetches the borrower summary and starts detection with OPTIMUM_COMPARISON, MEGLIVE and two
     * actions, with no timeout, uuid or image. A summary without content only hides the loader.
     */
    protected void loadUserInfo() {
        showLoading(false);
        Consumer<ContentWrapper> success = wrapper -> {
            hideLoading(true);
            NBABorrowerSummaryEntity nbaBorrowerSummaryEntity = (NBABorrowerSummaryEntity) wrapper.getContent();
            if (nbaBorrowerSummaryEntity != null) {
                FaceAuthActivity.startFaceDetect(this, "OPTIMUM_COMPARISON", "MEGLIVE",
                        nbaBorrowerSummaryEntity.getName(), nbaBorrowerSummaryEntity.getSsn(),
                        2, null, null, "");
            }
        };
        Consumer<Throwable> error = e -> {
            hideLoading(true);
            e.printStackTrace();
            ToastUtil.show(this, e.getMessage());
        };
        addDisposable(ServiceCreator.createFlowableV3("getUserInfo", retrofit.create(NBABorrowerQueryRequest.class).requestSummary()).subscribe(success, error));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics hook runs before super.onClick and before the id switch.
        VdsAgent.onClick(this, v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnStart:
                //开始人脸识别
                loadUserInfo();
                break;
            case R.id.tvHasProblem:
                //有疑问
                WebControllerActivity.openPage(this, Constant.FAQLink.applyProcess1Detail, "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The failed result is sent before super closes the screen, and only when a router key was
        // passed in.
        if (RouterAuthUtils.hasUniqueKey(this)) {
            RouterAuthUtils.sendResult(RouterAuthUtils.getUniqueKey(this), "FACE_RECOGNITION", false, null);
        }
        super.onBackPressed();
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
