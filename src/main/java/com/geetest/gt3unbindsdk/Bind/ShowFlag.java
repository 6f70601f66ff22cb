/*
 * Holds one static switch, shared by all instances, that the dialog's loading, success and error
 * screens read to choose between VISIBLE and INVISIBLE.
 */
package com.geetest.gt3unbindsdk.Bind;

public class ShowFlag {
    private static boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }
}
