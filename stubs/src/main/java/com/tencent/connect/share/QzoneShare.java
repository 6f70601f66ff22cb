// A stand-in for the QQ connect SDK: the keys and values of a QZone share request.
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QZONE_TITLE = "title";
    public static final String SHARE_TO_QZONE_SUMMARY = "summary";
    public static final String SHARE_TO_QZONE_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QZONE_IMAGE_URL = "imageUrl";
}
