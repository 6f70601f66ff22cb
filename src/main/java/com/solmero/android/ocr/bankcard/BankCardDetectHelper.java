/*
 * Opens BankCardDetectActivity for a result and reads back the BankCardDto it returns. Callers get
 * an instance from newInstance, call start with a request code, and then pass the result Intent to
 * getBankCardFromIntent.
 */
package com.solmero.android.ocr.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * 拍摄银行卡
 */
public class BankCardDetectHelper {

    public static BankCardDetectHelper newInstance() {
        return new BankCardDetectHelper();
    }

    public static BankCardDto getBankCardFromIntent(Intent data) {
        // The key here must match the one the detect activity uses when it puts the card into its
        // result; if the extra is absent, null comes back.
        return data.getParcelableExtra("extra_bank_card");
    }

    private BankCardDetectHelper() {
    }

    public void start(@NonNull Activity activity, int reqcode) {
        Intent intent = new Intent(activity, BankCardDetectActivity.class);
        activity.startActivityForResult(intent, reqcode);
    }

}
