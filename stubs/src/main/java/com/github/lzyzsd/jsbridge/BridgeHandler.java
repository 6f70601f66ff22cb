/*
 * A small replacement of JsBridge (com.github.lzyzsd.jsbridge) for this project: a handler of the
 * messages a page sends, answering through the callback.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
