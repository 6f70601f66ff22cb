// A stand-in for the Moxie SDK: the callback of a collection task.
package com.moxie.client.manager;

import com.moxie.client.exception.MoxieException;

public abstract class MoxieCallBack {

    /** Returns true when the app handles the state itself, false to let the SDK close its screen. */
    public boolean callback(MoxieContext moxieContext, MoxieCallBackData moxieCallBackData) {
        return false;
    }

    public void onError(MoxieContext moxieContext, MoxieException e) {
    }
}
