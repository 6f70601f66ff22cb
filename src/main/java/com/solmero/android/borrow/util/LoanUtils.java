/*
 * Maps a loan status code to a label from string resources. Null, empty or unlisted codes give an
 * empty string, so callers never get null.
 */
package com.solmero.android.borrow.util;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.borrow.R;

public class LoanUtils {
    public static String getStatusText(Context context,String status) {
        String statusText = "";
        if (TextUtils.isEmpty(status)) return statusText;
        // Matching is exact and case-sensitive, since a switch on a String uses equals; for
        // example, "settled" falls to default.
        switch (status) {
            //待签署
            case "UN_ACCEPTED":
                statusText = context.getString(R.string.notSigned);
                break;
            //待还款
            case "REPAYMENTS":
                statusText = context.getString(R.string.notRepayment);
                break;
            //已结清
            case "SETTLED":
                statusText = context.getString(R.string.settled);
                break;
            //申请失败
            case "REJECTED":
                statusText = context.getString(R.string.applyFailed);
                break;
            //申请过期
            case "APPLY_EXPIRED":
                statusText = context.getString(R.string.applyExpire);
                break;
            //发放中
            case "ISSUING":
                statusText = context.getString(R.string.issuing);
                break;
            default:
                break;
        }
        return statusText;
    }
}
