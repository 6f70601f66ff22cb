package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import mafia.MafiaOcrView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传 OCR、活体的图片和数据：地址为完整地址，或接在 MafiaOcrView.getApiHost() 后的路径；sessionId 为页面的会话
 * （Cookie）。服务端的回答 {"result":"success","content":{...}} 为成功（onSuccess 的结果为 content），其他为失败
 * （onFailure 的消息为 errors 的第一条，结果为回答本身）。调用在后台线程进行。
 */
public class OcrUploader {
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OcrUploader instance;
    private static OkHttpClient client;

    public static class Callback {
        public void onProgress(String msg, Object ext) {
        }

        public void onSuccess(String msg, Object ext) {
        }

        public void onFailure(String msg, Object ext) {
        }
    }

    public static class UploadCallback extends Callback {
        /**
         * 上传结束（成功或失败之后）
         */
        public void onComplete(String msg, Object ext) {
        }

        /**
         * 上传被取消
         */
        public void onCancel(String msg, Object ext) {
        }
    }

    public static synchronized void init() {
        if (client == null) {
            client = new OkHttpClient.Builder().build();
        }
    }

    public static synchronized OcrUploader getInstance() {
        init();
        if (instance == null) {
            instance = new OcrUploader();
        }
        return instance;
    }

    /**
     * 上传文件，表单字段名为 name
     */
    public static void upload(String url, String filePath, String name, Callback callback, String sessionId) {
        upload(url, filePath, name, Collections.<NameValuePair>emptyList(), callback, sessionId);
    }

    /**
     * 上传文件（表单字段名 name）和其他表单字段
     */
    public static void upload(String url, String filePath, String name, List<NameValuePair> params, Callback callback,
                              String sessionId) {
        init();
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, file.getName(), RequestBody.create(JPEG, file));
        for (NameValuePair param : params) {
            body.addFormDataPart(param.getName(), param.getValue());
        }
        callback.onProgress(name, null);
        try {
            JSONObject answer = send(url, body.build(), sessionId);
            if ("success".equals(answer.optString("result"))) {
                JSONObject content = answer.optJSONObject("content");
                callback.onSuccess(name, content != null ? content : answer);
            } else {
                callback.onFailure(firstError(answer), answer);
            }
        } catch (IOException | JSONException e) {
            callback.onFailure(e.getMessage(), e);
        }
        if (callback instanceof UploadCallback) {
            ((UploadCallback) callback).onComplete(name, null);
        }
    }

    /**
     * 在后台提交 JSON，结果交给 handler：1 成功；3 服务端回答了错误（obj 为回答）；0 失败
     */
    public static void postJson(final String url, final Handler handler, final JSONObject data) {
        init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(0);
                try {
                    JSONObject answer = send(url, RequestBody.create(JSON, data.toString()), MafiaOcrView.getSessionId());
                    if ("success".equals(answer.optString("result"))) {
                        message.what = 1;
                    } else if (answer.has("errors")) {
                        message.what = 3;
                        message.obj = answer;
                    }
                } catch (IOException | JSONException e) {
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    private static JSONObject send(String url, RequestBody body, String sessionId) throws IOException, JSONException {
        if (!url.startsWith("http")) {
            url = MafiaOcrView.getApiHost() + url;
        }
        Request.Builder request = new Request.Builder().url(url).post(body);
        if (!TextUtils.isEmpty(sessionId)) {
            request.header("Cookie", sessionId);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (text.isEmpty()) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(text);
        }
    }

    private static String firstError(JSONObject answer) {
        JSONArray errors = answer.optJSONArray("errors");
        return errors != null && errors.length() > 0 ? errors.optString(0) : answer.optString("result");
    }
}
