// A stand-in for the Cytalin face SDK: the app's access id for its service, one per process (the key is
// not kept: nothing here signs requests with it).
package com.cytalin.face.livenessdetectorsdk.datatype;

public class AccessInfo {
    private static final AccessInfo INSTANCE = new AccessInfo();

    private String accessId;

    public static AccessInfo getInstance() {
        return INSTANCE;
    }

    public void setAccessInfo(String accessId, String accessKey) {
        this.accessId = accessId;
    }

    public String getAccessId() {
        return accessId;
    }
}
