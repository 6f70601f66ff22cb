// A stand-in for the GrowingIO SDK: analytics that records nothing and sends nothing.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.view.View;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public static void ignoredView(View view) {
    }

    public GrowingIO setPageName(Activity activity, String name) {
        return this;
    }

    public void track(String eventName) {
    }

    public GrowingIO setCS1(String key, String value) {
        return this;
    }

    public GrowingIO setCS3(String key, String value) {
        return this;
    }

    public GrowingIO setCS4(String key, String value) {
        return this;
    }
}
