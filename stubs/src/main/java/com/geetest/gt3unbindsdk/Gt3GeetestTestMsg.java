// A stand-in for the Geetest GT3 SDK: the texts of its dialog.
package com.geetest.gt3unbindsdk;

public class Gt3GeetestTestMsg {

    public String getTimeoutMessage() {
        return "请求超时，请稍后重试";
    }
}
