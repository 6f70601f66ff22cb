package com.solmero.android.account.login;

/**
 * 保存待绑定的第三方账号信息，注册新账号时一并提交，提交后清空
 */
public class ThirdPartyLoginHolder {
    private static ThirdPartyInfo thirdPartyInfo;

    public static void setThirdPartyInfo(ThirdPartyInfo info) {
        thirdPartyInfo = info;
    }

    public static ThirdPartyInfo getThirdPartyInfo() {
        return thirdPartyInfo;
    }

    public static boolean hasThirdPartyInfo() {
        return thirdPartyInfo != null;
    }

    public static void clear() {
        thirdPartyInfo = null;
    }
}
