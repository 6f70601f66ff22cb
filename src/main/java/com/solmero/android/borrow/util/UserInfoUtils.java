package com.solmero.android.borrow.util;

import android.text.TextUtils;

/**
 * 手机号、身份证号的展示格式
 */
public class UserInfoUtils {

    /**
     * 138 1234 5678
     */
    public static String formatPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /**
     * 138****5678
     */
    public static String maskPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 首尾各留一位：1****************2
     */
    public static String maskIdNumber(String idNumber) {
        if (TextUtils.isEmpty(idNumber) || idNumber.length() < 3) {
            return idNumber;
        }
        StringBuilder sb = new StringBuilder(idNumber.substring(0, 1));
        for (int i = 2; i < idNumber.length(); i++) {
            sb.append('*');
        }
        return sb.append(idNumber.charAt(idNumber.length() - 1)).toString();
    }

    public static String maskSsn(String ssn) {
        return maskIdNumber(ssn);
    }
}
