package com.solmero.android.fastlogin.utils;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import java.util.regex.Pattern;

public class Utils {
    /**
     * 11位、以1开头的手机号
     */
    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && Pattern.matches("^(1)\\d{10}$", phone);
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
