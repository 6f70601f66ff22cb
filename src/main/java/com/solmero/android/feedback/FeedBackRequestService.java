/*
 * Builds the multipart feedback upload. It adds text parts for the user's message, the app flavor
 * and version, system info and device info, then one part per image file and one per stored crash
 * log. All parts are gathered in one map and handed to the FeedbackRequest Retrofit interface. The
 * returned Flowable carries the request; the caller subscribes to send it and receives the
 * Retrofit Result wrapping the server's ContentWrapper.
 */
package com.solmero.android.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.common.CrashHandler;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;

import io.reactivex.Flowable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;

/**
 * 反馈请求服务实现
 */

public class FeedBackRequestService
        implements IFeedbackRequestService<EmptyEntity, ContentWrapper<EmptyEntity>> {

    private final String formDataType = "form-data";
    private final String imageMediaType = "image/jpeg";

    private String feedbackPartName = "feedback";
    private String appInfoPartName = "appInfo";
    private String sysInfoPartName = "sysInfo";
    private String deviceInfoPartName = "deviceInfo";
    private String imagePartName = "image";
    private String emailPartName = "email";
    private String crashLogPartName = "crashLog";

    @Override
    public Flowable<Result<ContentWrapper<EmptyEntity>>> buildFeedbackRequest(Context context,
                                                                              String feedbackInput,
                                                                              String email,
                                                                              List<String> imagePaths) {
        Map<String, RequestBody> partMap = new HashMap<>();
        // 获取软件构建信息
        String appFlavor = com.solmero.android.common.utils.ContextUtils.getAppFlavor();
        String appVerName = com.solmero.android.common.utils.ContextUtils.getVersionName(context);
        // Flavor and version name are joined with no separator: flavor "beta" and version "2.1"
        // give "beta2.1".
        String appInfo = appFlavor + appVerName;
        // 获取系统版本信息
        String sysInfo = com.solmero.android.common.utils.ContextUtils.getSystemInfo();
        // 获取应用设备信息
        String deviceInfo = com.solmero.android.common.utils.ContextUtils.getDeviceInfo();

        partMap.put(feedbackPartName,
                RequestBody.create(MediaType.parse(formDataType), feedbackInput));
        partMap.put(appInfoPartName,
                RequestBody.create(MediaType.parse(formDataType), appInfo));
        partMap.put(sysInfoPartName,
                RequestBody.create(MediaType.parse(formDataType), sysInfo));
        partMap.put(deviceInfoPartName,
                RequestBody.create(MediaType.parse(formDataType), deviceInfo));

        // 图片注意name的拼接方式
        if (imagePaths != null && imagePaths.size() > 0) {
            // Blank paths are skipped, so a list holding only blank entries adds no image parts.
            for (int i = 0; i < imagePaths.size(); i++) {
                if (TextUtils.isEmpty(imagePaths.get(i))) {
                    continue;
                }
                File image = new File(imagePaths.get(i));
                RequestBody imageBody = RequestBody.create(MediaType.parse(imageMediaType), image);
                // The map key carries both the part name and the file name, so the server sees an
                // upload with a filename. Because the key uses only the file's own name, two
                // images with the same name in different folders leave only the later one in the
                // map.
                partMap.put("name=" + imagePartName + "; filename=" + image.getName(), imageBody);
            }
        }

        List<String> crashLogs = CrashHandler.getCrashLogs();
        if (null != crashLogs) {
            for (int i = 0; i < crashLogs.size(); i++) {
                // Crash logs are numbered by their position: crashLog0, crashLog1 and so on. A
                // null list adds none.
                partMap.put(crashLogPartName + i,
                        RequestBody.create(MediaType.parse(formDataType), crashLogs.get(i)));
            }
        }

        return NetworkFactory.getRetrofit()
                .create(FeedbackRequest.class)
                .submit(context.getString(R.string.drfeedback_request_api), partMap);
    }
}
