/*
 * Resets the carrier service password. The user enters the SMS code and a new password, which are
 * submitted with the token, website and phone number from the ApplyResetPhoneServiceEntity passed
 * in the intent. A 60-second countdown starts on entry and again after each accepted resend,
 * keeping the resend label unclickable until it ends. The activity is the TextWatcher for both
 * fields, so any edit re-checks whether confirm is enabled. On success it opens PhoneAuthActivity;
 * failures go to the carrier error handler or a toast.
 */
package com.solmero.android.borrow.ui.auth.mobilecarrier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.ApplyResetPhoneServiceEntity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 设置新密码.
 */
public class SetPhoneServicePwdActivity extends BaseActivity implements TextWatcher {
    private static final String TAG = "SetPhoneServicePwdActivity";
    /**
     * Intent extra key shared by createIntent and initView.
     */
    private static final String PARAMS_ENTITY = "PARAMS_ENTITY";
    @Res
    private TextView tvCodeDesc;
    @Res
    private TextView tvReSend;
    @Res
    private MyEditText etNewPwd;
    @Res
    private MyEditText etMsgCode;
    @Res
    private Button btnConfirmChange;
    @Res
    private CheckBox cbEye;

    /**
     * Set from the intent in initView. Its getApplyVo supplies the token, website and phone number
     * for both the reset and the resend requests.
     */
    private ApplyResetPhoneServiceEntity applyEntity;
    private Disposable countdownDisposable;

    /**
     * Use this to launch the screen: initView reads the extra and calls getApplyVo on it at once,
     * so both must be present.
     */
    public static Intent createIntent(Context context, ApplyResetPhoneServiceEntity entity) {
        Intent intent = new Intent(context, SetPhoneServicePwdActivity.class);
        intent.putExtra(PARAMS_ENTITY, entity);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_phone_service_pwd;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.setNewPwd);
        applyEntity = (ApplyResetPhoneServiceEntity) getIntent().getSerializableExtra(PARAMS_ENTITY);
        tvCodeDesc.setText(getString(R.string.msgCodeDesc, applyEntity.getApplyVo().getCellphone()));

        cbEye.setOnCheckedChangeListener(this::togglePasswordVisible);
        // Runs before the watchers are attached, so confirm starts in the correct state, which is
        // disabled while both fields are empty.
        updateConfirmButton();
        etMsgCode.addTextChangedListener(this);
        etNewPwd.addTextChangedListener(this);
        setOnClickListeners(btnConfirmChange, tvReSend);

        // The countdown starts as soon as the screen opens, so resend stays locked for the first
        // 60 seconds.
        startCountdown();
    }

    /**
     * Same masking toggle as the code screen, applied to the new-password field with the cursor
     * kept at the end.
     */
    private void togglePasswordVisible(CompoundButton buttonView, boolean isChecked) {
        etNewPwd.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        etNewPwd.setSelection(etNewPwd.getText().length());
    }

    private void updateConfirmButton() {
        // Enabled only when a code is present and the new password has at least 6 characters. For
        // example, "12345" keeps it disabled and "123456" enables it.
        btnConfirmChange.setEnabled(!TextUtils.isEmpty(etMsgCode.getText())
                && !TextUtils.isEmpty(etNewPwd.getText())
                && etNewPwd.getText().length() >= 6);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirmChange:
                submitReset();
                break;
            case R.id.tvReSend:
                resendSms();
                break;
            default:
                break;
        }
    }

    /**
     * Arguments go in this order: token, website, phone number, new password, code. The typed
     * values are sent as entered.
     */
    private void submitReset() {
        showLoading(false);
        request("resetPhoneServicePwd", NetworkFactory.getRetrofit()
                .create(AuthRequest.class)
                .resetPhoneServicePwd(applyEntity.getApplyVo().getToken(),
                        applyEntity.getApplyVo().getWebsite(),
                        applyEntity.getApplyVo().getCellphone(),
                        etNewPwd.getText().toString(),
                        etMsgCode.getText().toString()),
                this::onResetSuccess, this::onResetError);
    }

    private void onResetError(Throwable throwable) throws Exception {
        hideLoading(true);
        if (!MobileCarrierUtis.handleCarrierError(this, throwable.getMessage())) {
            ToastUtil.show(this, throwable.getMessage());
        }
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * Opens PhoneAuthActivity but does not finish this screen.
     */
    private void onResetSuccess(ContentWrapper stringContentWrapper) throws Exception {
        hideLoading(true);
        startActivity(new Intent(this, PhoneAuthActivity.class));
    }

    private void resendSms() {
        showLoading(false);
        request("resendSmsCode", NetworkFactory.getRetrofit()
                .create(AuthRequest.class)
                .sendResetPhoneServicePwd(applyEntity.getApplyVo().getToken(), applyEntity.getApplyVo().getWebsite(), applyEntity.getApplyVo().getCellphone()),
                this::onResendSuccess, this::onResendError);
    }

    private void onResendError(Throwable throwable) throws Exception {
        hideLoading(true);
        if (!MobileCarrierUtis.handleCarrierError(this, throwable.getMessage())) {
            ToastUtil.show(this, throwable.getMessage());
        }
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * The countdown restarts only after the server accepts the resend; on error the label stays
     * clickable.
     */
    private void onResendSuccess(ContentWrapper stringContentWrapper) throws Exception {
        hideLoading(true);
        startCountdown();
    }

    private void startCountdown() {
        countdownDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountdownTick);
    }

    private void onCountdownTick(Long aLong) throws Exception {
        // Tick n shows 60 − (n + 1): 59 on the first tick and 1 on tick 58. At tick 59 the label
        // unlocks and the timer is disposed.
        int countdown = 60 - (int) (aLong + 1); // 剩余秒数
        if (countdown > 0) {
            tvReSend.setClickable(false);
            tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C8));
            tvReSend.setText(getString(R.string.countdown, countdown));
        } else {
            tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C11));
            tvReSend.setText(getString(R.string.takeAgain));
            tvReSend.setClickable(true);
            countdownDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick updates views after the activity is destroyed.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The same watcher instance is attached to both fields, so an edit to either one re-checks
        // the button.
        updateConfirmButton();
    }
}
