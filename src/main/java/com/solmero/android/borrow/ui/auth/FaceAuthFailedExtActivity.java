/*
 * Variant of the failure screen that hides the help link and uses the SaaS server. loadUserInfo
 * reads the verified identity from v1/user-identity/verify and restarts detection through
 * FaceAuthExtActivity. verifyFace posts the liveness file to v1/face-recon/verify. Result handling
 * and the cache folder come from FaceAuthFailedActivity.
 */
package com.solmero.android.borrow.ui.auth;

import android.os.Bundle;
import android.view.View;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.router.RouterAuthUtils;
import com.solmero.android.borrow.service.SaasOcrRequest;
import com.solmero.android.borrow.service.entity.FaceVerifyEntity;
import com.solmero.android.borrow.service.entity.IDVerifyDetailEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.ToastUtil;

import java.io.File;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FaceAuthFailedExtActivity extends FaceAuthFailedActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tvHasProblem).setVisibility(View.GONE);
    }

    /**
     * Unlike the parent, success always reports FACE_RECOGNITION under the router key and
     * finishes, without checking whether a key was passed. FINISHED or PASSED count as success;
     * other statuses show the failure string and keep the screen open. The loader is hidden on
     * every response.
     */
    @Override
    protected void verifyFace(String bizToken, String imagePath) {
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
                    ToastUtil.show(this, R.string.faceVerifySuccess);
                    RouterAuthUtils.sendResult(key, "FACE_RECOGNITION", true, null);
                    finish();
                } else {
                    ToastUtil.show(this, R.string.faceVerifyFail);
                }
            }
        };
        Consumer<Throwable> error = e -> {
            hideLoading(true);
            e.printStackTrace();
            ToastUtil.show(this, e.getMessage());
        };
        String url = getString(R.string.SAAS_API_SERVER) + "v1/face-recon/verify";
        // Goes through SaasOcrRequest with the full URL, where the parent's
        // FaceDetectVerifyRequest call takes only the token and file.
        addDisposable(ServiceCreator.createFlowableV3("faceDetectVerify", retrofit.create(SaasOcrRequest.class).verify(url, bizToken, body)).subscribe(success, error));
    }

    /**
     * Uses the same detection settings as the parent; only the source of the name and ID number
     * changes. A record without content only hides the loader, and errors toast their message.
     */
    @Override
    protected void loadUserInfo() {
        showLoading(false);
        String path = "v1/user-identity/verify";
        String url = getString(R.string.SAAS_API_SERVER) + path;
        Consumer<ContentWrapper> success = wrapper -> {
            hideLoading(true);
            IDVerifyDetailEntity idVerifyDetailEntity = (IDVerifyDetailEntity) wrapper.getContent();
            if (idVerifyDetailEntity != null) {
                FaceAuthExtActivity.startFaceDetect(this, "OPTIMUM_COMPARISON", "MEGLIVE",
                        idVerifyDetailEntity.getName(), idVerifyDetailEntity.getSsn(),
                        2, null, null, "");
            }
        };
        Consumer<Throwable> error = e -> {
            hideLoading(true);
            e.printStackTrace();
            ToastUtil.show(this, e.getMessage());
        };
        addDisposable(ServiceCreator.createFlowableV3("getUserInfo", retrofit.create(SaasOcrRequest.class).requestIdentity(url)).subscribe(success, error));
    }

}
