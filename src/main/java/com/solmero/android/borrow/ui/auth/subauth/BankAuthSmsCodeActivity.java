/*
 * Second step of bank authorization: the user enters an SMS code for a bank login task, the code
 * is submitted, and the task status is polled until it reaches a final state. The intent carries
 * the bank id, the task id and the BankLoginModel used for the first login; resendSmsCode replays
 * that model to get a new code. Both submit and resend lead to startPolling with the task id from
 * the server response. handleAuthStatus stops polling on COMPLETE, INVALID, FAILURE or WAIT, and
 * WAIT clears the input and restarts the resend countdown. pollDisposable and countdownDisposable
 * are shared by these paths and are disposed in onDestroy.
 */
package com.solmero.android.borrow.ui.auth.subauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.SubAuthRequest;
import com.solmero.android.borrow.service.entity.BankExeAuthEntity;
import com.solmero.android.borrow.ui.auth.subauth.model.BankLoginModel;
import com.solmero.android.borrow.ui.dialog.VerifyProgressDialog;
import com.solmero.android.borrow.util.UserInfoUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BankAuthSmsCodeActivity extends BaseActivity {
    private static final String TAG = "BankAuthSmsCodeActivity";
    private static final String PARAMS_ORIGINAL_ID = "PARAMS_ORIGINAL_ID";
    private static final String PARAMS_TASK_ID = "PARAMS_TASK_ID";
    private static final String PARAMS_BANK_MODEL = "PARAMS_BANK_MODEL";

    /**
     * The model is stored as a Serializable extra, so BankLoginModel must be serializable for the
     * cast in initView to read it back.
     */
    public static Intent createIntent(Context context, String id, String taskId, BankLoginModel loginModel) {
        Intent intent = new Intent(context, BankAuthSmsCodeActivity.class);
        intent.putExtra(PARAMS_ORIGINAL_ID, id);
        intent.putExtra(PARAMS_TASK_ID, taskId);
        intent.putExtra(PARAMS_BANK_MODEL, loginModel);
        return intent;
    }

    @Res
    private MyEditText etSmsCode;

    @Res
    private TextView tvSendPhone;

    @Res
    private TextView tvReSend;

    @Res
    private Button btnSubmit;

    /**
     * originalId is the bank id sent with every request from this screen; taskId is the login task
     * that the submitted code belongs to.
     */
    private String originalId;
    private String taskId;
    /**
     * Non-null while a status poll runs; startPolling uses it as a guard so only one poll is
     * active at a time.
     */
    private Disposable pollDisposable;
    /**
     * Holds the one-minute resend countdown; updateCountdown disposes it at zero but leaves the
     * reference in place, and cancelCountdown clears it later.
     */
    private Disposable countdownDisposable;
    private VerifyProgressDialog progressDialog;
    private BankLoginModel bankModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_auth_sms_code;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public void initView(Bundle bundle) {
        setTitle(R.string.dynamicMsgCode);
        setOnClickListeners(tvReSend, btnSubmit);

        Intent intent = getIntent();
        originalId = intent.getStringExtra(PARAMS_ORIGINAL_ID);
        taskId = intent.getStringExtra(PARAMS_TASK_ID);
        // The model is kept only so that resendSmsCode can repeat the same bank login.
        bankModel = (BankLoginModel) intent.getSerializableExtra(PARAMS_BANK_MODEL);

        // 设置短信验证码输入类型
        etSmsCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 获取用户手机号码并进行脱敏
        String phone = UserInfoUtils.maskPhoneNumber(UserStatus.getUser().getPhone());
        // 设置短信验证码发送说明
        tvSendPhone.setText(getString(R.string.msgCodeDesc, phone));

        // 进入界面就要开始倒计时一分钟
        startCountdown();

        // 监听短信验证码输入并控制按钮是否可用
        etSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled exactly when the field holds any text, so clearing the field
                // on WAIT also disables submit.
                btnSubmit.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    private void startCountdown() {
        // Disposing any earlier countdown first keeps two timers from writing to tvReSend when
        // WAIT restarts it.
        cancelCountdown();
        // 开始倒计时1分钟
        countdownDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCountdown);
    }

    private void updateCountdown(Long l) throws Exception {
        // interval emits 0, 1, 2 and so on, one second apart, with the first value after one
        // second. So l = 0 shows 59 and l = 58 shows 1. At l = 59 the value is 0, and the resend
        // link becomes usable 60 seconds after the start.
        int countdown = 60 - (int) (l + 1);
        if (countdown > 0) {
            tvReSend.setClickable(false);
            tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C8));
            tvReSend.setText(getString(R.string.countdown, countdown));
        } else {
            tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C11));
            tvReSend.setText(getString(R.string.takeAgain));
            tvReSend.setClickable(true);
            // Ends the timer from inside its own callback; the field is not cleared, so a later
            // cancelCountdown still finds it and resets the same text.
            countdownDisposable.dispose();
        }
    }

    /**
     * Resets tvReSend to its clickable "take again" state and disposes the timer; does nothing
     * when no countdown exists or it was already cancelled.
     */
    private void cancelCountdown() {
        if (countdownDisposable != null) {
            tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C11));
            tvReSend.setText(getString(R.string.takeAgain));
            tvReSend.setClickable(true);
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to VdsAgent before the base class and this switch handle it.
        VdsAgent.onClick(this, view);
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvReSend:
                resendSmsCode();
                break;
            case R.id.btnSubmit:
                submit();
                break;
        }
    }

    /**
     * 网银验证操作
     */
    private void submit() {
        // Sends the typed code together with the bank id and the task id from the intent.
        showLoading(false);
        request("doBankAuthBySmsCode",
                NetworkFactory.getRetrofit().create(SubAuthRequest.class).doBankAuthBySmsCode(originalId, etSmsCode.getText().toString(), taskId),
                this::handleSubmitResponse,
                this::handleSubmitError);
    }

    /**
     * Polling follows the task id in the response, not the one from the intent; a missing entity
     * or task info only ends the loading state.
     */
    private void handleSubmitResponse(ContentWrapper data) throws Exception {
        hideLoading(true);
        BankExeAuthEntity entity = (BankExeAuthEntity) data.getContent();
        if (entity != null) {
            BankExeAuthEntity.BankTaskInfoEntity taskInfo = entity.getTaskInfo();
            if (taskInfo != null) {
                startPolling(taskInfo.getTaskId());
            }
        }
    }

    private void handleSubmitError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * 查询认证状态
     */
    private void queryAuthStatus(String taskId) {
        // The taskId parameter shadows the field, so each status query asks about the task being
        // polled.
        request("queryAuthStatus",
                NetworkFactory.getRetrofit().create(SubAuthRequest.class).queryBankAuthStatus(originalId, taskId),
                this::handleAuthStatus,
                this::handleStatusError);
    }

    /**
     * 处理查询到的认证状态
     */
    private void handleAuthStatus(ContentWrapper data) throws Exception {
        BankExeAuthEntity entity = (BankExeAuthEntity) data.getContent();
        if (entity != null) {
            BankExeAuthEntity.BankTaskInfoEntity taskInfo = entity.getTaskInfo();
            if (taskInfo != null) {
                // Any status not listed falls through the switch untouched, so polling continues
                // and the next tick queries again.
                switch (taskInfo.getStatus()) {
                    case "COMPLETE":            // 认证完成
                        // 停止状态轮询
                        stopPolling();
                        // 设置进度为100%
                        if (progressDialog != null) {
                            // On COMPLETE the dialog runs to 100 and dismisses itself; the other
                            // final statuses and the error paths dismiss it at once.
                            progressDialog.setTargetProgress(100);
                        }
                        // 进行下一步
                        startActivity(new Intent(BankAuthSmsCodeActivity.this, SalaryAuthActivity.class));
                        break;
                    case "INVALID":             // 认证无效
                    case "FAILURE":             // 认证失败
                        // 停止状态轮询
                        stopPolling();
                        // 设置进度为100%
                        if (progressDialog != null) {
                            progressDialog.setTargetProgress(100);
                        }
                        // Unlike COMPLETE, this path dismisses the dialog right after raising its
                        // target, then shows the server's progress message.
                        hideProgress();
                        // 提示错误信息
                        ToastUtil.show(this, taskInfo.getProgressMessage());
                        break;
                    case "WAIT":                // 待验证
                        // 停止状态轮询
                        stopPolling();
                        // 设置进度为100%
                        if (progressDialog != null) {
                            progressDialog.setTargetProgress(100);
                        }
                        hideProgress();
                        // 发送了新的短信验证码，清空原来的内容并开始倒计时
                        etSmsCode.setText("");
                        // Restarting the countdown locks the resend link for another minute for
                        // the newly sent code.
                        startCountdown();
                        break;
                }
            }
        }
    }

    /**
     * A failed status request ends the whole poll, not only this tick, and the dialog is closed
     * before polling stops.
     */
    private void handleStatusError(Throwable throwable) throws Exception {
        // 关闭进度条
        hideProgress();
        // 停止状态轮询
        stopPolling();
        // 提示错误信息
        ToastUtil.show(this, throwable.getMessage());
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * 重新发送短信验证码
     */
    private void resendSmsCode() {
        showLoading(false);
        // Repeats the original bank login with the saved model and the current loan application id
        // so that a new code is sent; its response starts polling just as a submit does.
        request("doBankLogin",
                NetworkFactory.getRetrofit().create(SubAuthRequest.class).doBankAuth(originalId, Utils.instance.getLoanAppId(), bankModel),
                this::handleResendResponse,
                this::handleResendError);
    }

    private void handleResendResponse(ContentWrapper data) throws Exception {
        hideLoading(true);
        BankExeAuthEntity entity = (BankExeAuthEntity) data.getContent();
        if (entity != null) {
            BankExeAuthEntity.BankTaskInfoEntity taskInfo = entity.getTaskInfo();
            if (taskInfo != null) {
                startPolling(taskInfo.getTaskId());
            }
        }
    }

    private void handleResendError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * If a poll is already running, this returns without showing the dialog again and without
     * switching to the new task id.
     */
    private void startPolling(String taskId) {
        if (pollDisposable != null) {
            return;
        }
        showProgress();
        // The first status query runs five seconds after this call, then every five seconds, with
        // results handled on the main thread.
        pollDisposable = Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> pollAuthStatus(taskId, l), this::onPollError);
    }

    private void pollAuthStatus(String taskId, Long tick) throws Exception {
        queryAuthStatus(taskId);
    }

    /**
     * Covers errors from the interval chain itself; failed requests arrive through
     * handleStatusError instead.
     */
    private void onPollError(Throwable throwable) throws Exception {
        stopPolling();
        hideProgress();
    }

    private void stopPolling() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
    }

    private void showProgress() {
        // The dialog is built lazily, cannot be cancelled, and climbs toward 96 while the task is
        // pending; handleAuthStatus raises it to 100 on a final status.
        if (progressDialog == null) {
            progressDialog = VerifyProgressDialog.newInstance(getString(R.string.inVerification), getString(R.string.verifyProgressTip));
            // 用户不能通过点击返回或者返回键来关闭进度条
            progressDialog.setCancelable(false);
            // 设置当前进度条为96%
            progressDialog.setTargetProgress(96);
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        progressDialog.show(supportFragmentManager, "progress");
        // After showing the dialog, this also reports it to VdsAgent when VdsAgent's class check
        // matches VerifyProgressDialog.show on a support DialogFragment.
        if (VdsAgent.isRightClass("com/solmero/android/borrow/ui/dialog/VerifyProgressDialog", "show",
                "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                "android/support/v4/app/DialogFragment")) {
            VdsAgent.showDialogFragment(progressDialog, supportFragmentManager, "progress");
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgress build a fresh dialog with the 96
            // target.
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are disposed here, so no tick reaches the views after the activity is
        // destroyed.
        stopPolling();
        cancelCountdown();
    }
}
