/*
 * A small replacement of JsBridge for this project: the answer to a message, on either side.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
