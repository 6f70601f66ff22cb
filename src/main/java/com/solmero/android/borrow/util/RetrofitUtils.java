/*
 * Builds a UTF-8 application/json request body from a flat map of simple values.
 */
package com.solmero.android.borrow.util;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RetrofitUtils {
    /**
     * Only String, Number and Boolean values are copied; null values and other types are dropped.
     * A map of id→7 and name→null gives {"id":7}. A null or empty map gives "{}", because the
     * failure is caught inside the try.
     */
    public static RequestBody toJsonRequestBody(Map<String, Object> map) {
        JsonObject jsonObject = new JsonObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() instanceof String) {
                    jsonObject.addProperty(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Number) {
                    jsonObject.addProperty(entry.getKey(), (Number) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    jsonObject.addProperty(entry.getKey(), (Boolean) entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }
}
