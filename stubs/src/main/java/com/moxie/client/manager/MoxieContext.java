// A stand-in for the Moxie SDK: the running task as its callbacks see it.
package com.moxie.client.manager;

import android.app.Activity;
import android.content.Context;

public class MoxieContext {
    private final Activity activity;

    MoxieContext(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    /** Closes the SDK's screen and ends the task. */
    public void finish() {
        MoxieSDK.getInstance().finished();
    }
}
