/*
 * Builds and sends a feedback upload, posted to a URL that carries the current borrower's id. It
 * sends text fields for the feedback, app, system and device details and a fixed product code,
 * plus each stored crash log and each listed image file. The Retrofit result is then mapped:
 * callers get either the unchanged failure or a fresh empty MyContentWrapper on success.
 */
package com.solmero.android.borrow.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.borrow.R;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.feedback.IFeedbackRequestService;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

public class MyFeedbackRequestService implements IFeedbackRequestService<EmptyEntity, MyContentWrapper<EmptyEntity>> {

    /**
     * Used as the media type of every text part; images use imageType instead.
     */
    private final String formDataType = "form-data";
    private final String imageType = "image/jpeg";

    @Override
    public Flowable<Result<MyContentWrapper<EmptyEntity>>> buildFeedbackRequest(Context context, String category, String description, List<String> files) {
        // Build required data body.
        Map<String, RequestBody> partMap = new HashMap<>();
        List<MultipartBody.Part> parts = new ArrayList<>();
        // 组装app名称和版本号,系统版本号，设备信息
        String refinedCategory = category;
        // The description is joined after a '#': category "app" with description "slow" sends
        // "app#slow", and an empty or null description sends the category alone.
        if (!TextUtils.isEmpty(description)) {
            refinedCategory = refinedCategory + "#" + description;
        }
        String appInfo = ContextUtils.getAppInfo(context);
        String sysInfo = ContextUtils.getSystemInfo();
        String deviceInfo = ContextUtils.getDeviceInfo();

        partMap.put("feedback", RequestBody.create(MediaType.parse(formDataType), refinedCategory));
        partMap.put("appInfo", RequestBody.create(MediaType.parse(formDataType), appInfo));
        partMap.put("sysInfo", RequestBody.create(MediaType.parse(formDataType), sysInfo));
        partMap.put("deviceInfo", RequestBody.create(MediaType.parse(formDataType), deviceInfo));
        partMap.put("productCode", RequestBody.create(MediaType.parse(formDataType), "SPEED_LOAN"));

        // Add feedback images
        for (int i = 0; files != null && i < files.size(); i++) {
            if (!TextUtils.isEmpty(files.get(i))) {
                File file = new File(files.get(i));
                RequestBody fileBody = RequestBody.create(MediaType.parse(imageType), file);
                parts.add(MultipartBody.Part.createFormData("image", file.getName().replace(".tmp", ""), fileBody));
            }
        }

        // 上传崩溃日志
        LinkedList<String> crashLogs = (LinkedList<String>) UserStorageUtils.readObject(context, "crash_file");
        if (crashLogs != null) {
            for (int i = 0; i < crashLogs.size(); i++) {
                partMap.put("crashLog" + i, RequestBody.create(MediaType.parse(formDataType), crashLogs.get(i)));
            }
        }

        // Build request entity
        MyFeedbackRequest myFeedbackRequest = NetworkFactory.getRetrofit().create(MyFeedbackRequest.class);
        // Build request url, the borrower id is filled into the api path only
        String requestUrl = context.getString(R.string.API_SERVER);
        String apiPath = context.getString(R.string.drfeedback_request_api);
        String borrowerId = UserStatus.getUser().getAid();
        // Each "BORROWER_ID" in the path is swapped for the aid, and the result is appended to the
        // server address. The aid must be non-null, because String.replace throws on a null
        // replacement.
        String replacedRequestUrl = requestUrl + apiPath.replace("BORROWER_ID", borrowerId);

        return myFeedbackRequest.submit(replacedRequestUrl, partMap, parts).flatMap(result -> toPublisher(result));
    }

    private static Publisher toPublisher(Result result) throws Exception {
        // A failed upload is passed on as it is, so that only a stored feedback reads as success.
        if (result.isError() || !result.response().isSuccessful()) {
            return Flowable.just(result);
        }
        // On a 2xx reply the server body is dropped and replaced with an empty wrapper, whose
        // result reads "success".
        return Flowable.just(Result.response(Response.success(new MyContentWrapper<>())));
    }
}
