package com.solmero.android.analytics2;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.structure.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends BaseModel {
    String eventId;
    String eventType;
    String data;
    String appVersion;
    String userId;
    long timestamp;
    String sessionId;
    String pageId;

    double latitude; //only android location needs.
    double longitude;//only android location needs.
    /**
     * The locked flag and lockId mark the batch that DRADatabase.lockEvents hands out. The same
     * id later unlocks or deletes that batch.
     */
    boolean locked; // whether events are lockOn or not.
    long lockId;
    String startTime;

    JSONObject toJson(long startTime) throws JSONException {
        JSONObject jb = new JSONObject();

        //common
        jb.putOpt("e", eventType);
        jb.putOpt("tv", appVersion);
        jb.putOpt("eid", eventId);
        jb.putOpt("dtm", this.timestamp);
        // putOpt skips null values, so keys such as "uid" are absent while no user is logged in.
        jb.putOpt("uid", userId);
        jb.putOpt("sid", sessionId);
        jb.putOpt("pageid", pageId);
        // These are 0.0 when no location was known when the event was created.
        jb.putOpt("lat", latitude);
        jb.putOpt("lng", longitude);

        if (!TextUtils.isEmpty(data)) {
            try {
                // data is sent as a nested object if it parses as JSON. Otherwise it is sent as
                // the raw string.
                jb.putOpt("data", new JSONObject(data));
            } catch (Exception e) {
                jb.putOpt("data", data);
            }
        }

        //device
        jb.putOpt("appid", AnalyticsConfig.appId);
        // The device fields are read from AnalyticsConfig when the event is serialised, not when
        // it is stored.
        jb.putOpt("p", AnalyticsConfig.platform);
        jb.putOpt("devid", AnalyticsConfig.deviceId);
        jb.putOpt("devuuid", AnalyticsConfig.deviceUuid);
        jb.putOpt("tna", AnalyticsConfig.channelId);
        jb.putOpt("stm", startTime);
        jb.putOpt("res", AnalyticsConfig.resolution);
        return jb;
    }
}
