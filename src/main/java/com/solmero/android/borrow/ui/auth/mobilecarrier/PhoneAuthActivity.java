package com.solmero.android.borrow.ui.auth.mobilecarrier;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.ApplyResetPhoneServiceEntity;
import com.solmero.android.borrow.service.entity.PhoneServiceAuthStatusEntity;
import com.solmero.android.borrow.ui.dialog.VerifyProgressDialog;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 手机运营商授权：提交手机号和服务密码，轮询异步任务的结果；运营商还要短信验证码或查询密码时转到
 * PhoneAuthMsgCodeActivity。忘记服务密码时申请重置，转到 SetPhoneServicePwdActivity。
 */
public class PhoneAuthActivity extends BaseActivity implements TextWatcher {
    private static final String TAG = "PhoneAuthActivity";
    @Res
    private MyEditText etPhone;
    @Res
    private MyEditText etServicePwd;
    @Res
    private CheckBox cbEye;
    @Res
    private TextView tvForgetPwd;
    @Res
    private Button btnSubmit;

    private VerifyProgressDialog progressDialog;
    private Disposable pollDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_auth;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.auth_telecom);
        etPhone.setText(UserStatus.getUser().getPhone());
        etPhone.setEnabled(false);
        cbEye.setOnCheckedChangeListener(this::togglePasswordVisible);
        togglePasswordVisible(cbEye, false);
        btnSubmit.setEnabled(false);
        etServicePwd.addTextChangedListener(this);
        setOnClickListeners(btnSubmit, tvForgetPwd);
    }

    private void togglePasswordVisible(CompoundButton buttonView, boolean isChecked) {
        etServicePwd.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        etServicePwd.setSelection(etServicePwd.getText().length());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnSubmit) {
            submit();
        } else if (v == tvForgetPwd) {
            applyResetPwd();
        }
    }

    private void submit() {
        showLoading(false);
        JSONObject json = new JSONObject();
        try {
            json.put("phone", etPhone.getText().toString());
            json.put("password", etServicePwd.getText().toString());
            json.put("loanId", Utils.instance.getLoanAppId());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        request("submitPhoneService", NetworkFactory.getRetrofit().create(AuthRequest.class)
                        .submitAuthPhoneService(RequestBody.create(MediaType.parse("application/json"), json.toString())),
                wrapper -> onSubmitted(), this::onRequestError);
    }

    private void onSubmitted() {
        hideLoading(true);
        if (progressDialog == null) {
            progressDialog = VerifyProgressDialog.newInstance(getString(R.string.inSyncData), getString(R.string.verifyFinishSoon));
            progressDialog.setCancelable(false);
            progressDialog.setTargetProgress(96);
        }
        progressDialog.show(getSupportFragmentManager(), "progress");
        // 每 5 秒查询一次异步任务
        pollDisposable = Observable.interval(5, 5, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> request("queryAuthStatus", NetworkFactory.getRetrofit().create(AuthRequest.class)
                        .queryPhoneAuthStatus(Utils.instance.getLoanAppId()), this::onAuthStatus, this::onQueryError));
    }

    private void onAuthStatus(ContentWrapper<PhoneServiceAuthStatusEntity> wrapper) {
        PhoneServiceAuthStatusEntity status = wrapper.getContent();
        // 任务还在进行时接着查
        if (status == null || Arrays.asList("STARTING", "PROCESSING", "PENDING", "REFRESHING").contains(status.getAsyncStatus())) {
            return;
        }
        stopPolling();
        if (!"OK".equals(status.getAsyncStatus())) {
            dismissProgress();
            ToastUtil.show(this, status.getMessage());
            return;
        }
        switch (status.getAuthStatus()) {
            case "OK":
                progressDialog.setOnFinishedListener(this::onAuthorized);
                progressDialog.setTargetProgress(100);
                break;
            case "NEED_SMS_CAPTCHA":
            case "NEED_QUERY_PASSWORD":
            case "NEED_APPLY_CAPTCHA":
                // 运营商还要验证码或查询密码
                dismissProgress();
                startActivity(PhoneAuthMsgCodeActivity.createIntent(this, status));
                finish();
                break;
            default:
                dismissProgress();
                ToastUtil.show(this, status.getMessage());
                break;
        }
    }

    private void onAuthorized() {
        progressDialog = null;
        ToastUtil.show(this, R.string.authorizationSuccess);
        setResult(RESULT_OK);
        finish();
    }

    private void onQueryError(Throwable throwable) {
        stopPolling();
        dismissProgress();
        onRequestError(throwable);
    }

    private void onRequestError(Throwable throwable) {
        hideLoading(true);
        if (!MobileCarrierUtis.handleCarrierError(this, throwable.getMessage())) {
            ToastUtil.show(this, throwable.getMessage());
        }
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * 忘记服务密码：申请重置，服务器发短信验证码后去设置新密码
     */
    private void applyResetPwd() {
        showLoading(false);
        request("applyResetPwd", NetworkFactory.getRetrofit().create(AuthRequest.class)
                        .applyResetPhoneServicePwd(etPhone.getText().toString(), Utils.instance.getLoanAppId()),
                this::onResetApplied, this::onRequestError);
    }

    private void onResetApplied(ContentWrapper<ApplyResetPhoneServiceEntity> wrapper) {
        hideLoading(true);
        ApplyResetPhoneServiceEntity entity = wrapper.getContent();
        if ("OK".equals(entity.getStatus())) {
            startActivity(SetPhoneServicePwdActivity.createIntent(this, entity));
        } else {
            ToastUtil.show(this, entity.getMessage());
        }
    }

    private void stopPolling() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        btnSubmit.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPolling();
    }
}
