/*
 * Runs a face recognition check for the signed-in borrower. Tapping start asks for camera and
 * storage permission, then loads the borrower summary for the name and ID number. A JSON config
 * and a multipart part are posted to get a token, and the detection SDK is launched with request
 * code 1000. The data the SDK returns is written to a cache file, uploaded with the token for
 * verification, and the returned status picks the next screen. When the activity was opened with a
 * router unique key, the outcome is sent back through RouterAuthUtils instead, and pressing back
 * sends a failure.
 */
package com.solmero.android.borrow.ui.auth;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.router.RouterAuthUtils;
import com.solmero.android.borrow.service.FaceDetectGetTokenRequest;
import com.solmero.android.borrow.service.FaceDetectVerifyRequest;
import com.solmero.android.borrow.service.NBABorrowerQueryRequest;
import com.solmero.android.borrow.service.entity.FaceTokenEntity;
import com.solmero.android.borrow.service.entity.FaceVerifyEntity;
import com.solmero.android.borrow.service.entity.NBABorrowerSummaryEntity;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.ocr.facedetect.FaceDetectHelper;
import com.solmero.android.ocr.facedetect.FaceDetectOptions;
import com.solmero.android.ocr.facedetect.utils.IoUtils;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别
 */

public class FaceAuthActivity extends BaseActivity {

    private final static String TAG = "FaceAuthActivity";
    @Res
    private View tvHasProblem;

    @Res
    private Button btnStart;

    /**
     * Set by prepareCacheDir. onActivityResult calls that again before writing, so the path is
     * filled even in an instance that never went through the permission step.
     */
    private String ocrCacheDir;
    private long loanAppId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_face_auth;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back_white);

        setOnClickListeners(btnStart, tvHasProblem);
        trackPage("P3015");
    }

    private void prepareCacheDir() {
        // mkdir creates only this last directory level, which is enough because the app cache
        // directory already exists.
        File dir = new File(getCacheDir(), "ocr_facedetect_cache");
        if (!dir.exists()) {
            dir.mkdir();
        }
        ocrCacheDir = dir.getAbsolutePath();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.btnStart) {
            // RxPermissions emits a single boolean that is true only if both permissions are
            // granted.
            RxPermissions permissions = new RxPermissions(this);
            permissions.
                    request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(g -> onCameraPermissionResult(g)
                            , th -> onCameraPermissionError(th));
        } else if (id == R.id.tvHasProblem) {
            WebControllerActivity.openPage(this, Constant.FAQLink.FACE_AUTH, "");
        }
    }

    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            prepareCacheDir();
            fetchUserSummary();
        } else {
            // Shows the same dialog as onCameraPermissionError, offering cancel or a jump to
            // settings.
            Utils.instance.showPermissionDialog(this
                    , getString(R.string.cannot_open_camera_title)
                    , getString(R.string.cannot_open_camera)
                    , getString(R.string.cancel)
                    , getString(R.string.goSetting));
        }
    }

    private void onCameraPermissionError(Throwable throwable) throws Exception {
        Utils.instance.showPermissionDialog(this
                , getString(R.string.cannot_open_camera_title)
                , getString(R.string.cannot_open_camera)
                , getString(R.string.cancel)
                , getString(R.string.goSetting));
    }

    protected void fetchUserSummary() {
        showLoading(false);
        addDisposable(ServiceCreator.createFlowableV3("getUserInfo"
                , retrofit.create(NBABorrowerQueryRequest.class).requestSummary())
                .subscribe(entity -> onUserSummaryLoaded(entity)
                , t -> onUserSummaryError(t)));
    }

    private void onUserSummaryLoaded(ContentWrapper<NBABorrowerSummaryEntity> entity)
            throws Exception {
        // 获取名字 or 身份证号码
        hideLoading(true);
        NBABorrowerSummaryEntity e = entity.getContent();
        // A null content hides the loading view and launches nothing, without any message.
        if (e != null) {
            loanAppId = e.getLoanAppId();
            // Uses ID comparison with the borrower's name and ID number and two liveness actions,
            // with no timeout, uuid or reference image. The empty image path makes the request
            // carry an empty image part.
            startFaceDetect(this
                    , "OPTIMUM_COMPARISON"
                    , "MEGLIVE"
                    , e.getName()
                    , e.getSsn(), 2, null, null, "");
        }
    }

    private void onUserSummaryError(Throwable throwable) throws Exception {
        hideLoading(true);
        throwable.printStackTrace();
        ToastUtil.show(this, throwable.getMessage());
    }


    /**
     * 启动人脸识别SDK
     *
     * @param context         上下文
     * @param comparisonType  比对类型
     * @param livenessType    活体检测类型
     * @param idcardName      身份证姓名
     * @param idcardNumber    身份证号码
     * @param actionCount     动作数量
     * @param livenessTimeout 活体检测超时
     * @param uuid            用户标识
     * @param imagePath       参照照片路径
     */
    public static void startFaceDetect(BaseActivity context
            , @NonNull String comparisonType
            , @NonNull String livenessType
            , @NonNull String idcardName
            , @NonNull String idcardNumber
            , int actionCount
            , String livenessTimeout
            , String uuid
            , String imagePath) {

        // new File("") has an empty name, which later selects the empty form part.
        File file = TextUtils.isEmpty(imagePath) ? new File("") : new File(imagePath);
        String imageName = "";
        JSONObject faceDetectJson = new JSONObject();
        try {
            faceDetectJson.put("comparisonType", comparisonType);
            faceDetectJson.put("livenessType", livenessType);

            // Only these two comparison types add identity data. MISSING_COMPARISON also needs a
            // reference image path and returns without any request when it is empty.
            if (comparisonType.equals("OPTIMUM_COMPARISON")) {
                faceDetectJson.put("idcardName", idcardName);
                faceDetectJson.put("idcardNumber", idcardNumber);
            } else if (comparisonType.equals("MISSING_COMPARISON")) {
                faceDetectJson.put("uuid", uuid);
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }
                file = new File(imagePath);
                imageName = "imageRef1";
            }

            if (livenessType.equals("MEGLIVE")) {
                // Only counts 1 to 3 are written, as strings; the count 2 from onUserSummaryLoaded
                // becomes "2".
                if (actionCount >= 1 && actionCount <= 3) {
                    faceDetectJson.put("livenessActionCount", String.valueOf(actionCount));
                }
                // org.json removes the key when the value is null, so a null timeout leaves it out
                // of the JSON.
                faceDetectJson.put("livenessTimeout", livenessTimeout);
            } else if (livenessType.equals("RAW_IMAGE")) {
                // With RAW_IMAGE the part is named "image". For the call from onUserSummaryLoaded,
                // MEGLIVE with ID comparison, imageName stays "".
                imageName = "image";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodeDetectJson = "";
        try {
            // If encoding fails, the request is sent with an empty string as the config.
            encodeDetectJson = URLEncoder.encode(faceDetectJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MultipartBody.Part body = null;
        // An empty file name gives a plain form field named imageName with an empty value instead
        // of a file upload.
        if (file.getName().equals("")) {
            body = MultipartBody.Part.createFormData(imageName, "");
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            body = MultipartBody.Part.createFormData(imageName, file.getName(), requestBody);
        }

        // The session key is added as a global header before the token call, so this request
        // carries it.
        NetworkFactory.addHeader("Authorization", UserStatus.getSessionKey());
        context.addDisposable(ServiceCreator.createFlowableV3("getBizToken"
                , BorrowApplication.Companion.getRetrofit().create(FaceDetectGetTokenRequest.class).getToken(encodeDetectJson, body))
                .subscribe(token -> startSdkWithToken(context, actionCount, token)
                , t -> {
                    onTokenError(t);
                    ToastUtil.show(context, t.getMessage());
                }));
    }

    private static void startSdkWithToken(BaseActivity activity
            , int actionCount
            , ContentWrapper<FaceTokenEntity> token) throws Exception {
        FaceTokenEntity result = token.getContent();
        if (result != null) {
            FaceDetectOptions.Builder builder = FaceDetectOptions.builder();
            builder.setBizToken(result.getBizToken()).setPkgName(
                    activity.getPackageName());
            // Here only 1 or 2 set a minimum. A count of 3 goes into the JSON above but sets no
            // minimum action count.
            if (actionCount >= 1 && actionCount < 3) {
                builder.setMinActions(actionCount);
            }
            // 1000 is the request code that onActivityResult checks for. The token and the result read there are
            // face++'s, so its front-end is the one started.
            FaceDetectHelper.useMegvilSdk();
            FaceDetectHelper.newFlow(builder.build()).start(activity, 1000);
        }
    }

    private static void onTokenError(Throwable throwable) throws Exception {
        Log.error(TAG, throwable.getMessage(), throwable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so RESULT_CANCELED from any request shows the retry toast.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1000) {
                    data.getStringExtra("extra_megvil_face_detect_result");
                    String token = data.getStringExtra("extra_megvil_face_detect_token");
                    String str = data.getStringExtra("extra_megvil_face_detect_data");
                    // Empty or missing detection data ends the flow with no message.
                    if (!TextUtils.isEmpty(str)) {
                        prepareCacheDir();
                        // The current time in milliseconds makes each file name distinct. On
                        // success the saved path goes to verifyDetectResult with the token; on
                        // failure the error is logged and the retry toast is shown.
                        IoUtils.writeBytesAsync(str.getBytes(), ocrCacheDir + File.separator + "face_detect_" + System.currentTimeMillis()
                                , path -> verifyDetectResult(token, path)
                                , t -> {
                                    onImageSaveError(t);
                                    ToastUtil.show(this, getString(R.string.shootFailedTryAgain));
                                });
                    }
                }
                break;
            case RESULT_CANCELED:
                ToastUtil.show(this, getString(R.string.shootFailedTryAgain));
                break;
            default:
                break;
        }
    }

    private static void onImageSaveError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void verifyDetectResult(String token, String path) {
        uploadAndVerify(token, path);
    }

    protected void uploadAndVerify(String token, String imagePath) {
        File file = new File(imagePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file is uploaded under the part name "megliveData", and the token travels as a
        // separate argument.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("megliveData", file.getName(), requestBody);
        showLoading(false);
        addDisposable(ServiceCreator.createFlowableV3("faceDetectVerify"
                , retrofit.create(FaceDetectVerifyRequest.class).verify(token, body))
                .subscribe(result -> onVerifyResult(result)
                , t -> onVerifyError(t)));
    }

    private void onVerifyResult(ContentWrapper<FaceVerifyEntity> result) throws Exception {
        hideLoading(true);
        FaceVerifyEntity faceVerifyResult = result.getContent();
        if (faceVerifyResult != null) {
            String uniqueKey = RouterAuthUtils.getUniqueKey(this);
            // Both "FINISHED" and "PASSED" count as success; any other status, including null,
            // goes to the failure page.
            if ("FINISHED".equals(faceVerifyResult.getFaceReconStatus())
                    || "PASSED".equals(faceVerifyResult.getFaceReconStatus())) {
                // Without a unique key, AuthActivity is opened and this screen stays. With one,
                // success is reported and this screen closes.
                if (!RouterAuthUtils.hasUniqueKey(this)) {
                    startActivity(new Intent(this, AuthActivity.class));
                } else {
                    RouterAuthUtils.sendResult(uniqueKey, "FACE_RECOGNITION", true, null);
                    finish();
                }
            } else {
                // 识别失败，跳转到失败页面
                Intent intent = new Intent(this, FaceAuthFailedActivity.class);
                if (RouterAuthUtils.hasUniqueKey(this)) {
                    // The failure page gets the unique key so the router flow can still be
                    // answered from there.
                    intent.putExtra("extra_unique_key", uniqueKey);
                }
                startActivity(intent);
                finish();
            }
        }
    }

    private void onVerifyError(Throwable throwable) throws Exception {
        hideLoading(true);
        throwable.printStackTrace();
        ToastUtil.show(this, throwable.getMessage());
    }

    @Override
    public void onBackPressed() {
        if (RouterAuthUtils.hasUniqueKey(this)) {
            // Leaving by back reports a failed FACE_RECOGNITION result to the waiting router
            // caller.
            RouterAuthUtils.sendResult(RouterAuthUtils.getUniqueKey(this), "FACE_RECOGNITION", false, null);
        }
        super.onBackPressed();
    }
}
