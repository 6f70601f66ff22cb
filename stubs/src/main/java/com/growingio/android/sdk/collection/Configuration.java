// A stand-in for the GrowingIO SDK: its start configuration (the stand-in sends nothing, so nothing reads it).
package com.growingio.android.sdk.collection;

public class Configuration {

    public Configuration useID() {
        return this;
    }

    public Configuration setProjectId(String projectId) {
        return this;
    }

    public Configuration setURLScheme(String urlScheme) {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }

    public Configuration setDeviceId(String deviceId) {
        return this;
    }
}
