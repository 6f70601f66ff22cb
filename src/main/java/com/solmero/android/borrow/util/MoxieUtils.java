/*
 * Starts a MoxieSDK import flow for one task type and turns its callbacks into
 * OnMoxieResultListener results. Parameters, theme and title colors come from app resources, and
 * an analytics page opened after start is ended in callback. SDK errors, null data and most codes
 * report false with null data. Code 1 reports true with the data and closes the SDK screen. Code
 * -1 opens a dialog that reports false with the data only if the user confirms. Setup exceptions
 * are printed and report nothing.
 */
package com.solmero.android.borrow.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.common.utils.Log;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.moxie.client.exception.ExceptionType;
import com.moxie.client.exception.MoxieException;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.model.MxParam;
import com.moxie.client.model.TitleParams;

public class MoxieUtils {

    /**
     * sendUserFinish is true only for code 1. Data is null in every false case except a confirmed
     * exit from the back dialog.
     */
    public interface OnMoxieResultListener {
        void onResult(boolean sendUserFinish, MoxieCallBackData moxieCallBackData);
    }


    /**
     * 启动魔蝎数据采集
     *
     * @param taskType      魔蝎采集的数据类型
     * @param resultListener callback
     */
    public static void startMoxieImport(final Activity context, String taskType, final OnMoxieResultListener resultListener) {
        // If anything throws before start, the SDK and the analytics page are never started and
        // the listener is never called.
        try {
            final Resources res = context.getResources();
            final String apiKey = context.getString(R.string.MOXIE_API_KEY);
            final String userId = "ULOAN";

            MxParam taobaoParam = new MxParam();
            taobaoParam.setUserId(userId);
            taobaoParam.setApiKey(apiKey);
            // getColor returns ARGB, so alpha is included and leading zeros are dropped:
            // 0xFF3366CC becomes "#ff3366cc".
            taobaoParam.setThemeColor("#" + Integer.toHexString(res.getColor(R.color.drPrimary)));
            taobaoParam.setCacheDisable("1");
            taobaoParam.setQuitDisable(true);
            TitleParams moxieTitleParams = new TitleParams.Builder()
                    .backgroundColor(res.getColor(R.color.drAccountBg))
                    .titleColor(res.getColor(R.color.drPrimary))
                    .immersedEnable(false)
                    .build();
            taobaoParam.setTitleParams(moxieTitleParams);

            taobaoParam.setTaskType(taskType); // 要单独采集的数据类型
            MoxieSDK.getInstance().start(context, taobaoParam, new MoxieCallBack() {

                @Override
                public void onError(MoxieContext moxieContext, MoxieException e) {
                    super.onError(moxieContext, e);
                    // Only these three exception types show a toast with the exception message.
                    // Every error still reports false and finishes the SDK context.
                    if (e.getExceptionType() == ExceptionType.SDK_HAS_STARTED) {
                        Toast toast = Toast.makeText(moxieContext.getContext(), e.getMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    } else if (e.getExceptionType() == ExceptionType.SDK_LACK_PARAMETERS) {
                        Toast toast = Toast.makeText(moxieContext.getContext(), e.getMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    } else if (e.getExceptionType() == ExceptionType.WRONG_PARAMETERS) {
                        Toast toast = Toast.makeText(moxieContext.getContext(), e.getMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    }

                    if (resultListener != null) {
                        resultListener.onResult(false, null);
                    }

                    moxieContext.finish();
                }

                @Override
                public boolean callback(final MoxieContext moxieContext, MoxieCallBackData moxieCallBackData) {
                    // Ends the page that startMoxieImport opened, for every callback whatever the
                    // code.
                    ULoanAnalytics.pageEnd("P3017");
                    // Missing data reports false and returns false, the same as the shared failure
                    // path below.
                    if (moxieCallBackData == null) {
                        if (resultListener != null) {
                            resultListener.onResult(false, null);
                        }
                        return false;
                    }
                    Log.debug("MoxieUtils", "MoxieCallBackData code: " + moxieCallBackData.getCode());
                    switch (moxieCallBackData.getCode()) {
                        // Nothing is reported here; a result only comes from showBackConfirmDialog
                        // if the user confirms.
                        case -1: {
                            showBackConfirmDialog(moxieContext, moxieCallBackData, resultListener);
                            // 需要拦截关闭SDK的对话框，所以直接 return true
                            return true;
                        }
                        // Codes 0, 2, -2, -3, -4 and any unknown code leave the switch and share
                        // the tail below: report false with null data and return false.
                        case 0: {
                            ToastUtil.show(moxieContext.getContext(), res.getString(R.string.moxie_prompt_import_fail));
                            break;
                        }
                        case 1: { // 采集成功
                            // The result is reported before finish closes the SDK screen.
                            if (resultListener != null) {
                                resultListener.onResult(true, moxieCallBackData);
                            }

                            // 关闭SDK界面
                            moxieContext.finish();

                            return true; // 不需要弹出对话框
                        }
                        case 2: { // 任务采集中
                            if (moxieCallBackData.isLoginDone()) {
                                android.util.Log.d("MoxieUtils", "任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            } else {
                                android.util.Log.d("MoxieUtils", "任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            }
                            break;
                        }
                        case -2: { // 第三方服务异常
                            // The -2 and -3 cases fill the format argument of
                            // moxie_prompt_import_fail_info with a fixed reason; -4 uses the SDK's
                            // own message.
                            ToastUtil.show(moxieContext.getContext(), res.getString(R.string.moxie_prompt_import_fail_info, res.getString(R.string.moxie_prompt_fail_3rd_party_error)));
                            break;
                        }
                        case -3: { // 服务器异常
                            ToastUtil.show(moxieContext.getContext(), res.getString(R.string.moxie_prompt_import_fail_info, res.getString(R.string.moxie_prompt_fail_server_error)));
                            break;
                        }
                        case -4: {
                            ToastUtil.show(moxieContext.getContext(), res.getString(R.string.moxie_prompt_import_fail_info, moxieCallBackData.getMessage()));
                            break;
                        }
                        default: break;
                    }
                    if (resultListener != null) {
                        resultListener.onResult(false, null);
                    }
                    return false;
                }
            });
            // Started after start returns; callback ends it.
            ULoanAnalytics.pageStart("P3017");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 弹出当前采集任务是否退出的提示框
     */
    private static void showBackConfirmDialog(final MoxieContext context, final MoxieCallBackData data, final OnMoxieResultListener resultListener) {
        // Cancelling or pressing the negative button only dismisses the dialog. No result is
        // reported and the SDK screen stays open.
        CommonDialogBuilder builder = new CommonDialogBuilder(context.getContext());
        builder.setCancelable(true)
                .setDescription(R.string.moxie_prompt_back_confirm)
                .setButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok)
                .setButton(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Confirming reports false with the original data, then finishes the SDK
                        // context.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            dialog.dismiss();
                            if (resultListener != null) {
                                resultListener.onResult(false, data);
                            }
                            // 关闭魔蝎SDK界面
                            context.finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }
}
