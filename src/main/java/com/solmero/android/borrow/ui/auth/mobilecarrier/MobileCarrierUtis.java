package com.solmero.android.borrow.ui.auth.mobilecarrier;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.dialog.MobileCarrierWaitingDialog;

/**
 * 运营商授权的错误处理
 */
public class MobileCarrierUtis {

    /**
     * 服务器说运营商数据还在获取中（错误码 TELECOM_TASK_PROCESSING 的文字）时弹出等待框，确认后回到授权页。
     *
     * @return true 已处理；false 交给调用方提示
     */
    public static boolean handleCarrierError(Context context, String message) {
        if (context instanceof FragmentActivity
                && TextUtils.equals(message, context.getString(R.string.drNetwork_error_code_TELECOM_TASK_PROCESSING))) {
            new MobileCarrierWaitingDialog().show(((FragmentActivity) context).getSupportFragmentManager(), "carrierWaiting");
            return true;
        }
        return false;
    }
}
