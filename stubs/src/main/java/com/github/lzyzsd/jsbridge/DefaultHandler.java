/*
 * A small replacement of JsBridge for this project: takes the messages that no named handler
 * takes and answers them with an empty response, so that the page's callback runs.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
