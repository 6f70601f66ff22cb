package com.solmero.android.borrow.web;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.service.LoanRiverRequest;
import com.solmero.android.borrow.ui.dialog.TxxyConfirmDialog;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.ToastUtil;

/**
 * 天星授权（信用查询）页面
 */
public class TxxyActivity extends CommonWebActivity {

    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, TxxyActivity.class);
        intent.putExtra("link", url);
        context.startActivity(intent);
    }

    /**
     * 先向服务器要借款人的授权页面地址
     */
    public static void start(Context context, String borrowerId) {
        ServiceCreator.createFlowableV3("getTxxyOpenUrl", BorrowApplication.Companion.getNbaRetrofit()
                .create(LoanRiverRequest.class).getTxxyOpenUrl(borrowerId))
                .subscribe(wrapper -> startWithUrl(context, wrapper.getContent().getUrl()),
                        error -> ToastUtil.show(context, error.getMessage()));
    }

    /**
     * 用户确认后再打开
     */
    public static void showConfirmDialog(FragmentActivity activity, String borrowerId) {
        TxxyConfirmDialog dialog = new TxxyConfirmDialog();
        dialog.setOnConfirmListener(() -> start(activity, borrowerId));
        dialog.show(activity.getSupportFragmentManager(), "TxxyConfirmDialog");
    }
}
