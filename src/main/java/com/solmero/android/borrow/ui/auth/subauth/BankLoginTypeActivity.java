/*
 * First step of bank authorization: the user signs in to online banking with an ID number, a card
 * number or a free-form user name, plus a password. The login task is then polled until it
 * settles. The login type and bank id come from the intent, and for "id" the account field is
 * filled from the identity query. submitLogin builds a BankLoginModel and sends it, and the task
 * id in the response starts polling. handleAuthStatus opens SalaryAuthActivity on COMPLETE, shows
 * the server message on INVALID or FAILURE, and opens BankAuthSmsCodeActivity with the task id and
 * model on WAIT.
 */
package com.solmero.android.borrow.ui.auth.subauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.SubAuthRequest;
import com.solmero.android.borrow.service.entity.BankExeAuthEntity;
import com.solmero.android.borrow.service.entity.BorrowerIdentityEntity;
import com.solmero.android.borrow.ui.auth.subauth.model.BankLoginModel;
import com.solmero.android.borrow.ui.dialog.VerifyProgressDialog;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BankLoginTypeActivity extends BaseActivity implements TextWatcher {
    private static final String TAG = "BankLoginTypeActivity";
    private static final String PARAMS_BANK_ID = "PARAMS_BANK_ID";
    private static final String PARAMS_BANK_LOGIN_TYPE = "PARAMS_BANK_LOGIN_TYPE";
    private static final String PARAMS_BANK_NO = "PARAMS_BANK_NO";

    /**
     * bankId identifies the bank and is sent as the organization id; type selects the account
     * field's mode; number is shown only when type is "card".
     */
    public static Intent createIntent(Context context, String bankId, String type, String number) {
        Intent intent = new Intent(context, BankLoginTypeActivity.class);
        intent.putExtra(PARAMS_BANK_ID, bankId);
        intent.putExtra(PARAMS_BANK_LOGIN_TYPE, type);
        intent.putExtra(PARAMS_BANK_NO, number);
        return intent;
    }

    @Res
    private Button btnNextStep;

    @Res
    private MyEditText etIdNumberOrBankNo;

    @Res
    private MyEditText etNetBankPwd;

    @Res
    private ImageView ivLock;

    @Res
    private CheckBox cbEye;

    private VerifyProgressDialog progressDialog;
    private Disposable pollDisposable;
    private String bankId;
    /**
     * Kept after submitLogin so that the WAIT status can hand the same login to the SMS screen,
     * which replays it to resend codes.
     */
    private BankLoginModel loginModel;
    /**
     * Either "id", "card", or any other value; any other value turns the account field into a free
     * user-name input.
     */
    private String loginType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_login_type;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public void initView(Bundle bundle) {
        setTitle(R.string.salaryFlowAuth);
        // Changing the input type keeps the text but moves the cursor, so the selection is put
        // back at the end of the password.
        cbEye.setOnCheckedChangeListener((button, isChecked) -> {
            // 设置密码可见性
            etNetBankPwd.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // 设置光标控件位置
            etNetBankPwd.setSelection(etNetBankPwd.getText().length());
        });
        // A CompoundButton calls its listener only when the state changes, so if the box already
        // starts unchecked, the input type stays as the layout set it.
        cbEye.setChecked(false);
        Intent intent = getIntent();
        bankId = intent.getStringExtra(PARAMS_BANK_ID);
        loginType = intent.getStringExtra(PARAMS_BANK_LOGIN_TYPE);
        // For id and card the account field is locked and the lock icon is shown; id fills it
        // later from queryIdentityInfo, and card fills it from the intent's number.
        if ("id".equals(loginType)) {
            etIdNumberOrBankNo.setEnabled(false);
            ivLock.setVisibility(View.VISIBLE);
            queryIdentityInfo();
        } else if ("card".equals(loginType)) {
            etIdNumberOrBankNo.setText(intent.getStringExtra(PARAMS_BANK_NO));
            etIdNumberOrBankNo.setEnabled(false);
            ivLock.setVisibility(View.VISIBLE);
        } else {
            etIdNumberOrBankNo.setEnabled(true);
            etIdNumberOrBankNo.setHint(R.string.inputNetBankUserPlease);
            ivLock.setVisibility(View.GONE);
        }

        setOnClickListeners(btnNextStep);

        // Sets the initial state before the watchers are added; after that, every edit to either
        // field re-evaluates the button, including text filled in by the identity response.
        updateNextButton();
        etIdNumberOrBankNo.addTextChangedListener(this);
        etNetBankPwd.addTextChangedListener(this);
    }

    private void updateNextButton() {
        // Next is enabled only when both the account and the password are non-empty.
        btnNextStep.setEnabled(!TextUtils.isEmpty(etIdNumberOrBankNo.getText())
                && !TextUtils.isEmpty(etNetBankPwd.getText()));
    }

    private void queryIdentityInfo() {
        showLoading(false);
        request("queryIdInfo",
                retrofit.create(BorrowQueryRequest.class).getIdentityInfo(),
                this::handleIdentityInfo,
                this::handleIdentityError);
    }

    private void handleIdentityInfo(ContentWrapper content) throws Exception {
        hideLoading(true);
        BorrowerIdentityEntity identity = (BorrowerIdentityEntity) content.getContent();
        // The identity number fills the locked account field, and through the text watcher it can
        // enable Next once a password is typed.
        etIdNumberOrBankNo.setText(identity.getSsn());
    }

    private void handleIdentityError(Throwable throwable) throws Exception {
        hideLoading(true);
        // The locked field stays empty in this case, so Next stays disabled for the id type.
        ToastUtil.show(this, throwable.getMessage());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnNextStep:
                submitLogin();
                break;
        }
    }

    private void submitLogin() {
        showLoading(false);
        loginModel = new BankLoginModel();
        // The loan application id is stored in the model and is also passed separately to
        // doBankAuth.
        loginModel.setLoanAppId(Utils.instance.getLoanAppId());
        loginModel.setLoginAccount(etIdNumberOrBankNo.getText().toString());
        loginModel.setLoginType(loginType);
        loginModel.setOrganizationId(bankId);
        loginModel.setPassword(etNetBankPwd.getText().toString());
        // The ssn is filled only for the id type, compared ignoring case, and it is the same text
        // as the login account; other types send an empty string.
        loginModel.setSsn("id".equalsIgnoreCase(loginType) ? etIdNumberOrBankNo.getText().toString() : "");
        request("doBankLogin",
                NetworkFactory.getRetrofit().create(SubAuthRequest.class).doBankAuth(bankId, Utils.instance.getLoanAppId(), loginModel),
                this::handleLoginResponse,
                this::handleLoginError);
    }

    /**
     * A missing entity or task info only ends the loading state, and no polling starts.
     */
    private void handleLoginResponse(ContentWrapper data) throws Exception {
        hideLoading(true);
        BankExeAuthEntity entity = (BankExeAuthEntity) data.getContent();
        if (entity != null) {
            BankExeAuthEntity.BankTaskInfoEntity taskInfo = entity.getTaskInfo();
            if (taskInfo != null) {
                startPolling(taskInfo.getTaskId());
            }
        }
    }

    private void handleLoginError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * 查询认证状态
     */
    private void queryAuthStatus(String taskId) {
        // taskId is captured in the lambda because handleAuthStatus needs it to forward to the SMS
        // screen on WAIT.
        request("queryAuthStatus",
                NetworkFactory.getRetrofit().create(SubAuthRequest.class).queryBankAuthStatus(bankId, taskId),
                (data) -> handleAuthStatus(taskId, data),
                this::handleStatusError);
    }

    /**
     * 处理查询到的认证状态
     */
    private void handleAuthStatus(String taskId, ContentWrapper data) throws Exception {
        BankExeAuthEntity entity = (BankExeAuthEntity) data.getContent();
        if (entity != null) {
            BankExeAuthEntity.BankTaskInfoEntity taskInfo = entity.getTaskInfo();
            if (taskInfo != null) {
                // Statuses not listed fall through, which leaves polling on for the next tick.
                switch (taskInfo.getStatus()) {
                    case "COMPLETE":            // 认证完成
                        // 停止状态轮询
                        stopPolling();
                        // 设置进度为100%
                        if (progressDialog != null) {
                            progressDialog.setTargetProgress(100);
                        }
                        // 进行下一步
                        startActivity(new Intent(BankLoginTypeActivity.this, SalaryAuthActivity.class));
                        break;
                    case "INVALID":             // 认证无效
                    case "FAILURE":             // 认证失败
                        // 停止状态轮询
                        stopPolling();
                        // 设置进度为100%
                        if (progressDialog != null) {
                            progressDialog.setTargetProgress(100);
                        }
                        // INVALID, FAILURE and WAIT dismiss the dialog at once, while COMPLETE
                        // only raises its target and keeps the reference.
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
                        // After the dialog closes, the SMS screen receives the bank id as its
                        // original id and this poll's task id, so its code is submitted for the
                        // same task.
                        hideProgress();
                        // 需要短信验证码，进入短信验证界面
                        startActivity(BankAuthSmsCodeActivity.createIntent(this, bankId, taskId, loginModel));
                        break;
                }
            }
        }
    }

    /**
     * Any status request error dismisses the dialog and ends the poll, so the user must tap Next
     * again to retry.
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so an edit to either one recomputes the button.
        updateNextButton();
    }

    private void startPolling(String taskId) {
        // A running poll blocks a second one, so repeated taps on Next while polling keep the
        // first task id.
        if (pollDisposable != null) {
            return;
        }
        showProgress();
        // Queries start five seconds after the login response and repeat every five seconds until
        // a final status or an error.
        pollDisposable = Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> pollAuthStatus(taskId, l), this::onPollError);
    }

    private void pollAuthStatus(String taskId, Long tick) throws Exception {
        queryAuthStatus(taskId);
    }

    /**
     * Reached only for errors in the interval chain; failed requests go to handleStatusError.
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
        // The dialog is built lazily, cannot be cancelled, and aims at 96 until a final status
        // sets its target to 100.
        if (progressDialog == null) {
            progressDialog = VerifyProgressDialog.newInstance(getString(R.string.inVerification), getString(R.string.verifyProgressTip));
            // 用户不能通过点击返回或者返回键来关闭进度条
            progressDialog.setCancelable(false);
            // 设置当前进度条为96%
            progressDialog.setTargetProgress(96);
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        progressDialog.show(supportFragmentManager, "progress");
        // Also reports the shown dialog to VdsAgent when VdsAgent's class check matches
        // VerifyProgressDialog.show on a support DialogFragment.
        if (VdsAgent.isRightClass("com/solmero/android/borrow/ui/dialog/VerifyProgressDialog", "show",
                "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                "android/support/v4/app/DialogFragment")) {
            VdsAgent.showDialogFragment(progressDialog, supportFragmentManager, "progress");
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next poll create a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the poll stops status queries once the activity is destroyed.
        stopPolling();
    }
}
