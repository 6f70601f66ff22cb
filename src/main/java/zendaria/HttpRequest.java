package zendaria;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发给 license 服务的请求
 */
public class HttpRequest {
    private HttpRequest() {
    }

    public static class HttpRequestBuilder {
        /**
         * 请求内容：data 加上设备型号和时间
         */
        public String build(JSONObject data) {
            JSONObject request = new JSONObject();
            try {
                request.put("data", data);
                request.put("model", Build.MODEL);
                request.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return request.toString();
        }
    }
}
