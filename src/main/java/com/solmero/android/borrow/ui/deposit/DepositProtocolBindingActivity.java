/*
 * Completes protocol binding of the deposit account with an SMS code. On start it queries the bind
 * status: an already verified reply goes straight to success, while a verifying or must-confirm
 * reply marks a code as sent, shows the masked phone and starts a 60-second resend countdown.
 * Typing a code enables confirm, which posts the account id, transaction id and code; a
 * VERIFIED_OK reply takes the same success path. Success posts a result on the event bus, chosen
 * from the launch flags, and then closes the screen. bindEntity and isCodeSent carry state from
 * the status query to the confirm.
 */
package com.solmero.android.borrow.ui.deposit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.DepositRequest;
import com.solmero.android.borrow.service.entity.DepositProtocolBindEntity;
import com.solmero.android.borrow.ui.widgets.DepositDialog;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存管协议绑定Activity
 */
public class DepositProtocolBindingActivity extends BaseActivity {
    private static final String logTag = "DepositProtocolBindingActivity";

    @Res
    private View bindLayout;
    @Res
    private MyEditText etCaptcha;
    @Res
    private View ivBackButton;
    @Res
    private TextView tvTipError;
    @Res
    private TextView tvTitleTip;
    @Res
    private TextView tvReSend;
    @Res
    private Button btnConfirm;
    @Res
    private TextView tvChangeCard;
    /**
     * Last status reply; it supplies the account and transaction ids for confirm and stays null
     * until a status query succeeds.
     */
    private DepositProtocolBindEntity bindEntity;
    /**
     * Launch flags, read in initView with false as default; together they choose the result and
     * exit path in onBindSuccess.
     */
    private boolean isFromApplication;
    private boolean isRebinding;
    private boolean isModifyPhoneNumber;
    /**
     * Emits one tick per second while a countdown runs; it is disposed when the count reaches zero
     * or the screen is destroyed.
     */
    private Disposable countdownSubscription;
    /**
     * Set only when a status reply says a code went out; each new status request clears it, and
     * confirm is ignored while it is false.
     */
    private boolean isCodeSent;
    private String maskedPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deposit_bind_card;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        isRebinding = getIntent().getBooleanExtra("isRebinding", false);
        isFromApplication = getIntent().getBooleanExtra("isFromApplication", false);
        isModifyPhoneNumber = getIntent().getBooleanExtra("isModifyPhoneNumber", false);
        setOnClickListeners(ivBackButton, tvReSend, btnConfirm, tvChangeCard);

        // The status query starts right away and may itself send the code and start the countdown.
        requestBindStatus();
        // Confirm starts disabled for an empty field, and the watcher below updates it after every
        // edit.
        btnConfirm.setEnabled(!TextUtils.isEmpty(etCaptcha.getText()));
        etCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnConfirm.setEnabled(!TextUtils.isEmpty(editable));
            }
        });
    }

    private void startCountdown() {
        // interval emits 0, 1, 2 and so on from the computation scheduler; each tick is moved to
        // the main thread because updateCountdown changes views.
        countdownSubscription = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> updateCountdown(l));
    }

    private void updateCountdown(Long tick) throws Exception {
        // Example: tick 0 gives 1 elapsed second and 59 left; tick 59 gives 60 elapsed and 0 left,
        // which takes the else branch.
        int previous = (int) (tick + 1L);
        int leftSeconds = 60 - previous;
        if (leftSeconds > 0) {
            // Resend stays unclickable while any time remains.
            tvReSend.setClickable(false);
            tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C8));
            tvReSend.setText(getString(R.string.countdown, leftSeconds));
        } else {
            tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C11));
            tvReSend.setText(getString(R.string.takeAgain));
            tvReSend.setClickable(true);
            // Stops further ticks so the label keeps the take-again text.
            countdownSubscription.dispose();
        }
    }

    private void requestBindStatus() {
        showLoading(false);
        // Clears the old error and the sent flag first, so confirm stays blocked until this reply
        // reports a code.
        tvTipError.setText("");

        isCodeSent = false;
        // The call runs on the io scheduler and its result is handled on the main thread;
        // ApiInterceptor.create with the name protocolBindCard is applied through flatMap before
        // the success or error handler runs.
        NetworkFactory.getRetrofit().create(DepositRequest.class)
                .protocolBindCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ApiInterceptor.create("protocolBindCard"))
                .subscribe(wrapper -> handleBindStatus(wrapper), throwable -> handleBindError(throwable));
    }

    private void handleBindStatus(ContentWrapper contentWrapper) throws Exception {
        hideLoading(true);
        bindEntity = (DepositProtocolBindEntity) contentWrapper.getContent();
        if (bindEntity != null) {
            // Already bound, so code entry is skipped.
            if ("VERIFIED_OK".equals(bindEntity.getProtocolBindingStatus())) {
                onBindSuccess();
            } else {
                maskedPhone = bindEntity.getCellphoneWithDesensitization();
                // A code counts as sent for VERIFYING, or for NOT_VERIFIED with needConfirm; any
                // other status leaves isCodeSent false, so confirm does nothing.
                if ("VERIFYING".equals(bindEntity.getProtocolBindingStatus())
                        || ("NOT_VERIFIED".equals(bindEntity.getProtocolBindingStatus())
                                && bindEntity.isNeedConfirm())) {
                    //发送验证码
                    isCodeSent = true;
                    startCountdown();
                    //协议绑定手机号
                    tvTitleTip.setVisibility(View.VISIBLE);
                    tvTitleTip.setText(getString(R.string.smsSendTo, maskedPhone));
                }
            }
        }
    }

    private void handleBindError(Throwable throwable) throws Exception {
        hideLoading(true);
        // String.valueOf lets a null message be logged as the text null.
        Log.e(logTag, String.valueOf(throwable.getMessage()));
        tvTipError.setText(throwable.getMessage());
    }

    private void submitConfirmation() {
        tvTipError.setText("");
        // Without a status reply or a sent code there is nothing to confirm, so the click is
        // dropped before loading is shown.
        if (bindEntity == null || !isCodeSent) {
            return;
        }
        showLoading(false);
        JSONObject payload = new JSONObject();
        try {
            // accountId is sent as a string; transId links the code to the transaction from the
            // status reply.
            payload.put("accountId", String.valueOf(bindEntity.getAccountId()));
            payload.put("transId", bindEntity.getTransId());
            payload.put("verifyCode", etCaptcha.getText().toString());
        } catch (JSONException ignored) {

        }
        // The JSON body is sent with a UTF-8 content type and handed to request under the name
        // protocolConfirm, with the two handlers below.
        request("protocolConfirm", NetworkFactory.getRetrofit().create(DepositRequest.class).protocolConfirm(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), payload.toString())),
                wrapper -> handleConfirmResult(wrapper), throwable -> handleConfirmError(throwable));
    }

    private void handleConfirmResult(ContentWrapper wrapper) throws Exception {
        hideLoading(true);
        DepositProtocolBindEntity contend = (DepositProtocolBindEntity) wrapper.getContent();
        if (contend != null) {
            // Only VERIFIED_OK completes binding; any other status just hides loading and leaves
            // the form for another try.
            if ("VERIFIED_OK".equals(contend.getProtocolBindingStatus())) {
                onBindSuccess();
            }
        }
    }

    private void handleConfirmError(Throwable throwable) throws Exception {
        hideLoading(true);
        tvTipError.setText(throwable.getMessage());
    }

    private void showOpenSuccessDialog() {
        // The single button dismisses the dialog and closes the screen.
        Dialog dialog = new DepositDialog(this).setIcon(R.drawable.ic_cunguan).setTitle(R.string.depositDialogOpenSuccess).setContent(R.string.depositDialogOpenSuccessContent)
                .setPositiveButton(R.string.i_know, clickedDialog -> dismissAndFinish(clickedDialog)).build();
        dialog.show();
        // The shown dialog is also reported to VdsAgent when this check passes.
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
    }

    private void dismissAndFinish(Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    private void onBindSuccess() {
        String depositResult;
        // Rebinding outside the application flow gives REBIND, phone modification gives
        // PHONE_MODIFICATION, and everything else gives APPLICATION with a dialog. Example:
        // isRebinding true, isFromApplication true, isModifyPhoneNumber false falls through to
        // APPLICATION.
        if (isRebinding && !this.isFromApplication) {
            depositResult = "REBIND";
            ToastUtil.show(this, R.string.depositChangeCardOk);
            finishDelayed();
        } else if (isModifyPhoneNumber) {
            depositResult = "PHONE_MODIFICATION";
            ToastUtil.show(this, R.string.depositModificationOk);
            finishDelayed();
        } else {
            depositResult = "APPLICATION";
            // Hides the form so only the success dialog remains.
            bindLayout.setVisibility(View.GONE);
            showOpenSuccessDialog();
        }

        // Posted after whichever branch ran, so listeners get exactly one result for each success.
        OttoBus.post("ACTION_DEPOSIT_RESULT", depositResult);
    }

    private void finishDelayed() {
        //延迟
        tvTipError.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2 * 1000);
    }

    private void openDepositWeb() {
        // Passes the loanAppId extra this screen was launched with, plus isFromApplication.
        DepositWebActivity.startRebind(this, getIntent().getStringExtra("loanAppId"), false, isFromApplication);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBackButton:
                finish();
                break;
            case R.id.btnConfirm:
                submitConfirmation();
                break;
            case R.id.tvReSend:
                // Resend repeats the status query, which may send a new code and restart the
                // countdown.
                requestBindStatus();
                break;
            case R.id.tvChangeCard:
                openDepositWeb();
                // This screen closes once the web screen has been started.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the countdown never started.
        if (countdownSubscription != null) {
            countdownSubscription.dispose();
        }
        super.onDestroy();
    }

}
