/*
 * Runs face recognition against the SaaS server endpoints. fetchUserSummary loads the user's
 * verified name and ID number and passes them to requestBizToken. requestBizToken posts the
 * comparison settings to get a biz token, then starts the liveness flow on the given activity.
 * uploadAndVerify, an override of the parent hook, posts the captured liveness data with that
 * token. On success it reports a result and closes; otherwise it hands over to
 * FaceAuthFailedExtActivity.
 */
package com.solmero.android.borrow.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.router.RouterAuthUtils;
import com.solmero.android.borrow.service.SaasOcrRequest;
import com.solmero.android.borrow.service.entity.FaceTokenEntity;
import com.solmero.android.borrow.service.entity.FaceVerifyEntity;
import com.solmero.android.borrow.service.entity.IDVerifyDetailEntity;
import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.ocr.facedetect.FaceDetectHelper;
import com.solmero.android.ocr.facedetect.FaceDetectOptions;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceAuthExtActivity extends FaceAuthActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Hides the help link on this variant of the screen.
        findViewById(R.id.tvHasProblem).setVisibility(View.GONE);
    }

    /**
     * Loads the identity record, then asks for a biz token. A response without content only hides
     * the loader, and an error shows its message as a toast.
     */
    @Override
    protected void fetchUserSummary() {
        showLoading(false);
        String path = "v1/user-identity/verify";
        String url = getString(R.string.SAAS_API_SERVER) + path;
        Consumer<ContentWrapper> success = wrapper -> {
            hideLoading(true);
            IDVerifyDetailEntity idVerifyDetailEntity = (IDVerifyDetailEntity) wrapper.getContent();
            if (idVerifyDetailEntity != null) {
                // Trace through requestBizToken: OPTIMUM_COMPARISON adds the name and number, and
                // MEGLIVE with count 2 adds livenessActionCount "2". The empty image path leaves
                // imageKey "", so the image goes out as an empty text field.
                requestBizToken(this, "OPTIMUM_COMPARISON", "MEGLIVE",
                        idVerifyDetailEntity.getName(), idVerifyDetailEntity.getSsn(),
                        2, null, null, "");
            }
        };
        addDisposable(ServiceCreator.createFlowableV3("getUserInfo", retrofit.create(SaasOcrRequest.class).requestIdentity(url)).subscribe(success, e -> {
            hideLoading(true);
            e.printStackTrace();
            ToastUtil.show(this, e.getMessage());
        }));
    }




    /**
     * Builds the biz-token parameters, posts them, and on a token starts the detection flow on
     * context. MISSING_COMPARISON with an empty imagePath returns before any request. Being
     * static, it takes the application's retrofit and registers the subscription on the passed
     * activity.
     */
    public static void requestBizToken(BaseActivity context, @NonNull String comparisonType, @NonNull String livenessType,
            @NonNull String idcardName, @NonNull String idcardNumber,
            int compareLivenessActionCount, String compareLivenessTimeout,
            String uuid, String imagePath) {

        // With no path the File has an empty name, and that empty name later selects the text-only
        // form part instead of a file upload.
        File image = TextUtils.isEmpty(imagePath) ? new File("") : new File(imagePath);
        String imageKey = "";

        JSONObject bizTokenParam = new JSONObject();
        try {
            bizTokenParam.put("comparisonType", comparisonType);
            bizTokenParam.put("livenessType", livenessType);

            // Any other comparison type adds no identity or uuid fields and keeps the empty image
            // key.
            if (comparisonType.equals("OPTIMUM_COMPARISON")) {
                bizTokenParam.put("idcardName", idcardName);
                bizTokenParam.put("idcardNumber", idcardNumber);
            } else if (comparisonType.equals("MISSING_COMPARISON")) {
                bizTokenParam.put("uuid", uuid);
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                } else {
                    image = new File(imagePath);
                    imageKey = "imageRef1";
                }
            }

            if (livenessType.equals("MEGLIVE")) {
                // Only counts from 1 to 3 inclusive are sent, as a string: 2 becomes "2", while 0
                // or 4 is left out.
                if (compareLivenessActionCount >= 1 && compareLivenessActionCount<= 3) {
                    bizTokenParam.put("livenessActionCount", String.valueOf(compareLivenessActionCount));
                }
                // org.json drops a key whose value is null, so a null timeout sends no
                // livenessTimeout field.
                bizTokenParam.put("livenessTimeout", compareLivenessTimeout);

            } else if (livenessType.equals("RAW_IMAGE")) {
                // This runs after the comparison branch, so MISSING_COMPARISON with RAW_IMAGE
                // uploads under "image" rather than "imageRef1".
                imageKey = "image";
            }
        } catch (JSONException e) {
            // A JSON failure is only printed; the request still goes out with the fields put so
            // far.
            e.printStackTrace();
        }

        String data = "";
        try {
            // The whole JSON text is URL-encoded as UTF-8 and sent as one value; if encoding
            // fails, data stays empty.
            data = URLEncoder.encode(bizTokenParam.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MultipartBody.Part formData = null;
        // An empty file name yields a plain field named by imageKey with an empty value; otherwise
        // the file is sent as a named part.
        if (image.getName().equals("")) {
            formData =  MultipartBody.Part.createFormData( imageKey, "");
        } else {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), image);
            formData = MultipartBody.Part.createFormData(imageKey, image.getName(), requestFile);
        }

        // 请求时增加head信息
        NetworkFactory.addHeader("Authorization", UserStatus.getSessionKey());
        String path = "v1/face-recon/biz-token";
        String url = context.getString(R.string.SAAS_API_SERVER) + path;
        Consumer<ContentWrapper> success = wrapper -> {
            FaceTokenEntity faceTokenEntity = (FaceTokenEntity) wrapper.getContent();
            if (faceTokenEntity != null) {
                FaceDetectOptions.Builder optionsBuilder = FaceDetectOptions.builder();
                optionsBuilder.setBizToken(faceTokenEntity.getBizToken())
                        .setPkgName(context.getPackageName());
                // The upper bound is exclusive here, so only 1 or 2 become the minimum action
                // count; 3 is sent to the server but not set on the flow.
                if (compareLivenessActionCount >= 1 && compareLivenessActionCount < 3) {
                    optionsBuilder.setMinActions(compareLivenessActionCount);
                }
                // 1000 is the request code that the onActivityResult handlers check. The token is face++'s.
                FaceDetectHelper.useMegvilSdk();
                FaceDetectHelper.newFlow(optionsBuilder.build()).start(context, 1000);
            }
        };
        // Token failures are logged and shown. No loading indicator was shown here, so there is
        // none to hide.
        Consumer<Throwable> error = e -> {
            Log.error(FaceAuthExtActivity.class.getName(), e.getMessage(), e);
            ToastUtil.show(context, e.getMessage());
        };
        context.addDisposable(ServiceCreator.createFlowableV3("getBizToken", BorrowApplication.Companion.getRetrofit().create(SaasOcrRequest.class).getToken(url, data, formData)).subscribe(success, error));
    }

    /**
     * Uploads the file as the "megliveData" part with the biz token. FINISHED or PASSED reports
     * FACE_RECOGNITION as passed under the router key and closes. Any other status opens
     * FaceAuthFailedExtActivity, forwarding the key only when one exists, and closes this screen.
     */
    @Override
    protected void uploadAndVerify(String bizToken, String imagePath) {
        File file = new File(imagePath);
        // 创建 RequestBody，用于封装 构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // 创建 MultipartBody.Part  请求实体
        MultipartBody.Part body = MultipartBody.Part.createFormData("megliveData",file.getName(), requestFile);
        showLoading(false);
        String url = getString(R.string.SAAS_API_SERVER) + "v1/face-recon/verify";
        Consumer<ContentWrapper> success = wrapper -> {
            FaceVerifyEntity entity = (FaceVerifyEntity) wrapper.getContent();
            if (entity != null) {
                String key = RouterAuthUtils.getUniqueKey(this);
                if ("FINISHED".equals(entity.getFaceReconStatus())
                        || "PASSED".equals(entity.getFaceReconStatus())) {
                    ToastUtil.show(this, R.string.faceVerifySuccess);
                    RouterAuthUtils.sendResult(key, "FACE_RECOGNITION", true, null);
                    finish();
                } else {
                    Intent intent = new Intent(this, FaceAuthFailedExtActivity.class);
                    if (RouterAuthUtils.hasUniqueKey(this)) {
                        intent.putExtra("extra_unique_key", key);
                    }
                    startActivity(intent);
                    finish();
                }
            } else {
                hideLoading(true);
            }
        };
        // A response without content hides the loading indicator; otherwise on success the screen finishes instead.
        Consumer<Throwable> error = e -> {
            hideLoading(true);
            e.printStackTrace();
            ToastUtil.show(this, e.getMessage());
        };
        addDisposable(ServiceCreator.createFlowableV3("faceDetectVerify", retrofit.create(SaasOcrRequest.class).verify(url, bizToken, body)).subscribe(success, error));
    }

}
