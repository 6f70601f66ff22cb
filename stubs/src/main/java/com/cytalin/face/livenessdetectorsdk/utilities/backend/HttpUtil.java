// A stand-in for the Cytalin face SDK: sends one JSON request to its service and reads the JSON answer.
// The access key is not used to sign the request; the access id travels in the body that SaasClient
// (in src/main/java) builds.
package com.cytalin.face.livenessdetectorsdk.utilities.backend;

import android.text.TextUtils;

import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;

public class HttpUtil {

    /** contentType: the request's content type, or "" for JSON. Times are in ms. */
    public static JSONObject sendRequest(URL url, String method, AccessInfo accessInfo, String contentType,
                                         JSONObject params, int connectTimeout, int readTimeout)
            throws JSONException, TimeoutException, IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Content-Type",
                    TextUtils.isEmpty(contentType) ? "application/json;charset=UTF-8" : contentType);
            if (params != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (SocketTimeoutException e) {
            throw new TimeoutException(e.getMessage());
        } finally {
            connection.disconnect();
        }
    }
}
