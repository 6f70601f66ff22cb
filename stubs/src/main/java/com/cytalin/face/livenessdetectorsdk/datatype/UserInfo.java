// A stand-in for the Cytalin face SDK: the user a SaasClient works for, with the app's access info.
package com.cytalin.face.livenessdetectorsdk.datatype;

public class UserInfo {
    private final String userId;
    private final AccessInfo accessInfo;

    public UserInfo(String userId, AccessInfo accessInfo) {
        this.userId = userId;
        this.accessInfo = accessInfo;
    }

    public String getUserId() {
        return userId;
    }

    public AccessInfo getAccessInfo() {
        return accessInfo;
    }
}
