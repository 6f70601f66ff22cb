// A stand-in for the Samsung Pass SDK. It needs a Samsung device with its fingerprint sensor, which is
// not here: initialize throws SsdkUnsupportedException, as the SDK does on such a device.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("samsung".equalsIgnoreCase(Build.MANUFACTURER)
                ? "This device has no Samsung fingerprint sensor" : "This is not a Samsung device");
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
