/*
 * Holds static theme values for the dialog. Only the logo drawable has a getter, and CaptchaDialog
 * uses it as the loading animation's resource.
 */
package com.geetest.gt3unbindsdk.Bind;

import com.geetest.sdk.R;

public class ThemeResources {
    private static int logoRes = R.drawable.gt3gtlogo;
    private static String loadingText = "正在判别";
    private static int loadingColor = -16742154;
    private static String verifyText = "您是否为真实用户";
    private static int verifyColor = -10921639;

    public int getLogoRes() {
        return logoRes;
    }
}
