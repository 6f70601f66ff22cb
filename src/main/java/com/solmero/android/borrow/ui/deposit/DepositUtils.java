/*
 * Chooses the next deposit-account step from a status entity and sends the user there.
 * routeDepositStatus maps the status to route 1 (open account), 2 (activate) or 3 (protocol
 * binding), or to 0 when nothing is needed; in invest mode it first shows a dialog whose open
 * button continues the flow, otherwise it navigates at once. navigateDepositFlow opens the web
 * screen for routes 1 and 2, and for route 3 starts the binding screen, optionally after a
 * two-second loading dialog.
 */
package com.solmero.android.borrow.ui.deposit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.entity.DepositStatusEntity;
import com.solmero.android.borrow.ui.widgets.DepositDialog;
import com.solmero.android.web.WebControllerActivity;
import com.growingio.android.sdk.agent.VdsAgent;

public class DepositUtils {

    /**
     * 绑过银行卡（bankAccountNum 大于 0）才需要查询存管状态
     */
    public static boolean needQueryDepositStatus(int bankAccountNum) {
        return bankAccountNum > 0;
    }

    /**
     * 按默认参数处理存管状态
     */
    public static void handleDepositStatus(Context context, long loanId, DepositStatusEntity depositStatusEntity,
            boolean isInvest) {
        // Defaults both needReviewAction and autoReview to true.
        routeDepositStatus(context, loanId, depositStatusEntity, isInvest, true, true);
    }

    /**
     * 根据存管状态决定路由: isInvest 为 true 时先显示开户弹框, 否则直接跳转
     */
    public static void routeDepositStatus(Context context, long loanId, DepositStatusEntity depositStatusEntity,
            boolean isInvest, boolean needReviewAction, boolean autoReview) {
        // A missing status or a loan id of 0 means no routing at all.
        if (depositStatusEntity == null || loanId == 0) {
            return;
        }
        // Stays 0 only when the account is SUCCESS and the protocol is VERIFIED_OK. Example:
        // FAILURE with a failedType other than VERIFY_BANKCARD falls to the last branch and gives
        // 1.
        int routeType = 0;
        if ("SUCCESS".equals(depositStatusEntity.getDepositAccountStatus())) { // 开户成功
            if (!"VERIFIED_OK".equals(depositStatusEntity.getProtocolStatus())) { // 还没有进行协议绑定
                routeType = 3;
            }
        } else if ("FAILURE".equals(depositStatusEntity.getDepositAccountStatus()) // 开户失败
                && "VERIFY_BANKCARD".equals(depositStatusEntity.getFailedType())) { // 提现卡认证不成功, 需要进行激活操作
            routeType = 2;
        } else { // 开户不成功, 在此之中包含了有没有开户的情况
            routeType = 1;
        }

        if (routeType != 0) {
            if (isInvest) {
                showOpenAccountDialog(context, String.valueOf(loanId), routeType, depositStatusEntity.getName(),
                        depositStatusEntity.getSsn());
            } else {
                navigateDepositFlow(context, String.valueOf(loanId), routeType, depositStatusEntity.getName(),
                        depositStatusEntity.getSsn(), needReviewAction, autoReview);
            }
        }
    }

    /**
     * 显示开户弹框
     */
    public static void showOpenAccountDialog(final Context context, final String loanId, final int routeType,
            final String realStoreName, final String realStoreSsn) {
        Dialog dialog = new DepositDialog(context).setTitle(R.string.deposit_main_tip_title)
                .setContent(R.string.deposit_main_tip_content)
                .setPositiveButton(R.string.deposit_open_account,
                        clickedDialog -> proceedWithOpenAccount(context, loanId, routeType, realStoreName, realStoreSsn, clickedDialog))
                .setFaqButton(R.string.deposit_main_faq, clickedDialog -> openFaq(context, clickedDialog))
                .setCloseButton(clickedDialog -> dismissDialog(clickedDialog)).build();
        // A tap outside closes the dialog without navigating.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
    }

    /**
     * The open button always passes true for needReviewAction and autoReview, whatever flags the
     * original caller had.
     */
    private static void proceedWithOpenAccount(Context context, String loanId, int routeType, String realStoreName, String realStoreSsn, Dialog dialog) {
        dialog.dismiss();
        navigateDepositFlow(context, loanId, routeType, realStoreName, realStoreSsn, true, true);
    }

    private static void openFaq(Context context, Dialog dialog) {
        // The FAQ page opens while the dialog stays shown.
        WebControllerActivity.openPage(context, Constant.FAQLink.verifyAndSign3Detail, "");
    }

    private static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * 根据不同的路由, 跳转到不同的界面
     */
    public static void navigateDepositFlow(Context context, String loanId, int routeType, String realStoreName,
            String realStoreSsn, boolean needReviewAction, boolean autoReview) {
        // Route numbers other than 1 to 3 fall to default and do nothing.
        switch (routeType) {
            case 1: // 去开户页面
                DepositWebActivity.launch(context, "APPLICATION", loanId, realStoreName, realStoreSsn,
                        needReviewAction);
                break;
            case 2: // 去激活页面
                DepositWebActivity.start(context, "ACTIVATE", loanId, needReviewAction);
                break;
            case 3: // 协议绑定页面
                // The flag is inverted for the binding screen: true waits two seconds and passes
                // isRebinding false, while false starts at once with isRebinding true.
                if (needReviewAction) {
                    // A tap outside cannot close the loading dialog, so it stays for the full
                    // delay.
                    final Dialog loading = new DepositDialog(context).showLoading();
                    loading.setCanceledOnTouchOutside(false);
                    loading.show();
                    if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                        VdsAgent.showDialog(loading);
                    }
                    // Handler() binds to the calling thread's Looper, so this path must run on a
                    // thread that has one, such as the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from dismiss is printed and ignored so the binding
                            // screen still starts.
                            try {
                                loading.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startProtocolBindingActivity(context, false, autoReview);
                        }
                    }, 2 * 1000);
                } else {
                    startProtocolBindingActivity(context, true, autoReview);
                }
                break;
            default:
                break;
        }
    }

    /**
     * needReviewAction becomes isRebinding and autoReview becomes isFromApplication; loanAppId
     * comes from Utils.instance, not from the caller.
     */
    public static void startProtocolBindingActivity(Context context, boolean needReviewAction, boolean autoReview) {
        Intent intent = new Intent(context, DepositProtocolBindingActivity.class);
        intent.putExtra("isRebinding", needReviewAction);
        intent.putExtra("isFromApplication", autoReview);
        intent.putExtra("loanAppId", String.valueOf(Utils.instance.getLoanAppId()));
        context.startActivity(intent);
    }

    public static boolean isPositive(int routeType) {
        return routeType > 0;
    }
}
