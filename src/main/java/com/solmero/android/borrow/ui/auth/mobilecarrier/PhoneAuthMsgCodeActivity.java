/*
 * Drives one step of mobile carrier authorization: the user enters either an SMS verification code
 * or the carrier service password, submits it, and the screen then polls the server until the
 * asynchronous check ends. The starting mode comes from the auth status in the launching intent.
 * Password statuses show the password field with a tap-to-dial hint. NEED_APPLY_CAPTCHA shows a
 * send-SMS prompt. Any other status shows the code field and starts a 60-second resend countdown.
 * Confirm submits the input, shows a progress dialog and starts a 5-second poll, whose result
 * either finishes the dialog and reacts to the final status or stops polling and reports an error.
 */
package com.solmero.android.borrow.ui.auth.mobilecarrier;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.solmero.android.borrow.service.entity.PhoneServiceAuthStatusEntity;
import com.solmero.android.borrow.service.entity.PhoneServiceSmsCodeEntity;
import com.solmero.android.borrow.ui.auth.AuthActivity;
import com.solmero.android.borrow.ui.dialog.AlertDialog;
import com.solmero.android.borrow.ui.dialog.VerifyProgressDialog;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 获取动态验证码.
 */
public class PhoneAuthMsgCodeActivity extends BaseActivity {
    private static final String TAG = "PhoneAuthMsgCodeActivity";
    /**
     * Intent extra key under which createIntent stores the auth status entity that initView reads
     * back.
     */
    private static final String PARAMS_ENTITY = "PARAMS_ENTITY";
    @Res
    private TextView tvCodeDesc;
    @Res
    private TextView tvText;
    @Res
    private MyEditText etMsgCode;
    @Res
    private TextView tvReSend;
    @Res
    private Button btnConfirm;
    @Res
    private View rlSendSms;
    @Res
    private TextView tvSendSms;
    @Res
    private CheckBox cbEye;

    /**
     * True when the incoming status asks for the service password. It picks the screen mode and
     * which argument of the confirm request carries the typed text. It is set once in initView and
     * never changes afterwards.
     */
    private boolean needQueryPassword = false;

    /**
     * Non-null only while the sync progress dialog is in use. dismissProgress nulls it, and
     * handleAuthStatus ignores a final status once it is null.
     */
    private VerifyProgressDialog progressDialog;

    /**
     * countdownDisposable drives the resend label; pollDisposable drives the repeating status
     * query. Each is replaced whenever its timer is started again.
     */
    private Disposable countdownDisposable;
    private Disposable pollDisposable;

    /**
     * Status entity from the launching intent. It supplies the phone number, password, website and
     * token for the SMS request and the body text for the send-SMS intent.
     */
    private PhoneServiceAuthStatusEntity authEntity;

    /**
     * Use this to launch the screen: initView casts the extra and calls methods on it straight
     * away, so launching without the extra fails there.
     */
    public static Intent createIntent(Context context, PhoneServiceAuthStatusEntity authStatusEntity) {
        Intent intent = new Intent(context, PhoneAuthMsgCodeActivity.class);
        intent.putExtra(PARAMS_ENTITY, authStatusEntity);

        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_auth_msg_code;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        authEntity = (PhoneServiceAuthStatusEntity) getIntent().getSerializableExtra(PARAMS_ENTITY);

        // equalsIgnoreCase is called on the constant, so a null status gives false here instead of
        // throwing.
        needQueryPassword =
                "NEED_QUERY_PASSWORD".equalsIgnoreCase(authEntity.getAuthStatus()) || "QUERY_PASSWORD_ERROR".equalsIgnoreCase(
                        authEntity.getAuthStatus());

        // needQueryPassword must be assigned first because updateStateViews reads it. In password
        // mode the captcha flag passed here is ignored.
        updateStateViews("NEED_APPLY_CAPTCHA".equalsIgnoreCase(authEntity.getAuthStatus()));

        // Confirm starts disabled, and the watcher below enables it only while the field holds
        // text, so the button never submits an empty code.
        btnConfirm.setEnabled(false);

        etMsgCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnConfirm.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        setOnClickListeners(btnConfirm, tvReSend, tvSendSms);

    }

    /**
     * 初始化 UI 数据，true=需要新的 captcha，false=需要输入手机动态验证码/服务密码.
     */
    private void updateStateViews(boolean needNewCaptcha) {
        // Password mode: dial hint, password hint, eye toggle visible, send-SMS block and resend
        // label hidden, and no countdown.
        if (needQueryPassword) {
            setTitle(R.string.servicePwd);

            SpannableStringBuilder text = new SpannableStringBuilder(getString(R.string.servicePwdDesc));

            // 点击拨打10086
            text.setSpan(new ClickableSpan() {
                // The clickable span runs from the first '1' to just past the last '6' in
                // servicePwdDesc; the end is lastIndexOf + 1 because span ends are exclusive.
                // Tapping it opens the dialer with that number filled in, and nothing is dialled
                // automatically.
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#8D7CF7"));
                }
            }, text.toString().indexOf("1"), text.toString().lastIndexOf("6") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvCodeDesc.setText(text);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
            // highlight removes the pressed background.
            tvCodeDesc.setMovementMethod(LinkMovementMethod.getInstance());
            tvCodeDesc.setHighlightColor(Color.TRANSPARENT);

            rlSendSms.setVisibility(View.GONE);
            tvText.setText(R.string.servicePwd);

            tvReSend.setVisibility(View.GONE);
            etMsgCode.setHint(R.string.servicePwdHint);

            cbEye.setVisibility(View.VISIBLE);
            cbEye.setOnCheckedChangeListener(this::togglePasswordVisible);
        } else {
            setTitle(R.string.dynamicMsgCode);
            tvText.setText(R.string.msgCode);
            etMsgCode.setHint(R.string.inputMsgCodeHint);
            // Needing a new captcha means the user sends an SMS through rlSendSms, so no countdown
            // runs. Otherwise a code is taken as already sent, and the countdown starts at once
            // with resend locked.
            if (needNewCaptcha) {
                tvCodeDesc.setVisibility(View.GONE);
                rlSendSms.setVisibility(View.VISIBLE);
                tvReSend.setVisibility(View.GONE);
                cbEye.setVisibility(View.GONE);
            } else {
                tvCodeDesc.setVisibility(View.VISIBLE);
                tvCodeDesc.setText(getString(R.string.msgCodeDesc, authEntity.getCellphone()));
                rlSendSms.setVisibility(View.GONE);
                tvReSend.setVisibility(View.VISIBLE);
                cbEye.setVisibility(View.GONE);
                startCountdown();
            }
        }
    }

    /**
     * Switches the field between masked and visible text. The cursor is put back at the end so
     * typing continues after the existing characters.
     */
    private void togglePasswordVisible(CompoundButton buttonView, boolean isChecked) {
        etMsgCode.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        etMsgCode.setSelection(etMsgCode.getText().length());
    }

    /**
     * Asks for a new SMS code with the credentials from authEntity. The countdown restarts only if
     * the response status is "success".
     */
    private void requestSmsCode() {
        showLoading(false);
        request("sendSmsCode", NetworkFactory.getRetrofit()
                .create(AuthRequest.class)
                .sendPhoneServiceSmsCode(authEntity.getCellphone(), authEntity.getPassword(), authEntity.getWebsite(), authEntity.getToken()),
                this::onSendSmsSuccess, this::onSendSmsError);
    }

    /**
     * The carrier-specific handler gets the message first; the generic toast appears only when it
     * returns false.
     */
    private void onSendSmsError(Throwable throwable) throws Exception {
        hideLoading(true);
        if (!MobileCarrierUtis.handleCarrierError(this, throwable.getMessage())) {
            ToastUtil.show(this, throwable.getMessage());
        }
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    private void onSendSmsSuccess(ContentWrapper smsCodeEntityContentWrapper) throws Exception {
        hideLoading(true);
        PhoneServiceSmsCodeEntity codeEntity = (PhoneServiceSmsCodeEntity) smsCodeEntityContentWrapper.getContent();
        // Any other status just hides the loading state. The resend label stays as the finished
        // countdown left it, clickable.
        if ("success".equalsIgnoreCase(codeEntity.getStatus())) {
            startCountdown();
        }
    }

    private void confirmAuth() {
        showLoading(false);

        // Same endpoint in both modes. The typed text goes in the third argument for a service
        // password and in the fourth for an SMS code, and the other two are empty strings.
        Flowable confirmRequest = needQueryPassword ?
            NetworkFactory.getRetrofit().create(AuthRequest.class).confirmPhoneServiceAuth(Utils.instance.getLoanAppId(), "", etMsgCode.getText().toString(), "") :
            NetworkFactory.getRetrofit().create(AuthRequest.class).confirmPhoneServiceAuth(Utils.instance.getLoanAppId(), "", "", etMsgCode.getText().toString());

        request("confirmServiceAuth", confirmRequest, this::onConfirmSuccess, this::onConfirmError);
    }

    private void onConfirmError(Throwable throwable) throws Exception {
        hideLoading(true);
        Log.e(TAG, throwable.getMessage(), throwable);
        if (!MobileCarrierUtis.handleCarrierError(this, throwable.getMessage())) {
            ToastUtil.show(this, throwable.getMessage());
        }
    }

    /**
     * Success only means the submission was accepted. The real outcome arrives through polling,
     * while the progress dialog is shown.
     */
    private void onConfirmSuccess(ContentWrapper stringContentWrapper) throws Exception {
        hideLoading(true);
        showProgressDialog();
        startPolling();
    }

    private void startPolling() {
        // First query after 5 seconds, then every 5 seconds. Ticks come on the computation
        // scheduler and are moved to the main thread before queryAuthStatus runs.
        pollDisposable = Observable.interval(5, 5, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPollTick);
    }

    private void onPollTick(Long aLong) throws Exception {
        queryAuthStatus();
    }

    /**
     * Nulling the field makes repeat calls do nothing and lets showProgressDialog build a fresh
     * dialog next time.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Every poll tick sends its own query; the response decides whether polling continues.
     */
    private void queryAuthStatus() {
        request("queryAuthStatus", NetworkFactory.getRetrofit().create(AuthRequest.class)
                .queryPhoneAuthStatus(Utils.instance.getLoanAppId()), this::handleAuthStatusResponse, this::handleQueryError);
    }

    private void handleAuthStatusResponse(ContentWrapper wrapper) throws Exception {
        PhoneServiceAuthStatusEntity authStatusEntity = (PhoneServiceAuthStatusEntity) wrapper.getContent();
        // A null content is ignored, so polling continues.
        if (authStatusEntity != null) {
            switch (authStatusEntity.getAsyncStatus()) {
                // Polling stops before the final status is handled, so no later tick can act on it
                // again.
                case "OK":
                    if (pollDisposable != null) {
                        pollDisposable.dispose();
                    }
                    handleAuthStatus(authStatusEntity);
                    break;
                // Still running on the server: keep polling, and the dialog stays at its current
                // target.
                case "STARTING":
                case "PROCESSING":
                case "PENDING":
                case "REFRESHING":
                    break;
                // Failure or any unrecognised async status stops polling, closes the progress
                // dialog, and shows both a blocking error dialog and a toast with the server
                // message.
                case "NODATA":
                case "EXCEPTION":
                case "TIMEOUT":
                default:
                    if (pollDisposable != null) {
                        pollDisposable.dispose();
                    }
                    dismissProgress();
                    showErrorDialog(authStatusEntity.getMessage());
                    ToastUtil.show(this, authStatusEntity.getMessage());
                    break;
            }
        }

    }

    /**
     * A transport error ends polling for good; the user must press confirm again to restart it.
     */
    private void handleQueryError(Throwable throwable) throws Exception {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        dismissProgress();

        if (!MobileCarrierUtis.handleCarrierError(this, throwable.getMessage())) {
            ToastUtil.show(this, throwable.getMessage());
        }
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    private void handleAuthStatus(final PhoneServiceAuthStatusEntity authStatusEntity) {
        // Once the dialog is gone, the final status is dropped without any message.
        if (progressDialog != null) {
            switch (authStatusEntity.getAuthStatus()) {
                // These statuses close the dialog at once with the server message. Every other
                // status raises the dialog to 100 and sets showAuthResult as its finished
                // listener.
                case "PASSWORD_ERROR":
                case "SELECT_OPTION":
                case "ERROR":
                    dismissProgress();
                    ToastUtil.show(this, authStatusEntity.getMessage());
                    break;
                default:
                    progressDialog.setTargetProgress(100);
                    progressDialog.setOnFinishedListener(() -> showAuthResult(authStatusEntity));
                    break;
            }
        }
    }

    /**
     * Only "OK" leaves the screen, opening AuthActivity and finishing this one. Every branch ends
     * by dismissing the progress dialog.
     */
    private void showAuthResult(PhoneServiceAuthStatusEntity authStatusEntity) {
        switch (authStatusEntity.getAuthStatus()) {
            case "OK":
                startActivity(new Intent(this, AuthActivity.class));
                finish();
                break;
            case "NEED_PIC_CAPTCHA":
            case "PIC_CAPTCHA_ERROR":
                ToastUtil.show(this, authStatusEntity.getMessage());
                break;
            case "NEED_APPLY_CAPTCHA":
                ToastUtil.show(this, getString(R.string.serviceErrorTryAgain));
                break;
            case "NEED_QUERY_PASSWORD":
            case "QUERY_PASSWORD_ERROR":
                ToastUtil.show(this, authStatusEntity.getMessage());
                break;
            case "NEED_SMS_CAPTCHA":
            case "SMS_CAPTCHA_ERROR":
            case "SMS_PASSWORD_ERROR":
                // Clearing the field makes the watcher disable confirm until a new code is typed.
                etMsgCode.setText("");
                ToastUtil.show(this, authStatusEntity.getMessage());
                break;
            default:
                ToastUtil.show(this, authStatusEntity.getMessage());
                break;
        }
        dismissProgress();
    }

    /**
     * A new dialog is given a target of 96, so it stays short of complete until handleAuthStatus
     * raises it to 100.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = VerifyProgressDialog.newInstance(getString(R.string.inSyncData), getString(R.string.verifyFinishSoon));
            progressDialog.setTargetProgress(96);
        }
        progressDialog.show(getSupportFragmentManager(), "progress");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirm:
                confirmAuth();
                break;
            case R.id.tvReSend:
                requestSmsCode();
                break;
            case R.id.tvSendSms:
                // Opens the SMS composer addressed to the fixed number, with authEntity's message
                // as the body; the user still has to send it.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10001"));
                intent.putExtra("sms_body", authEntity.getMessage());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so confirming it, which finishes this activity, is the only
     * way out.
     */
    private void showErrorDialog(String message) {
        AlertDialog dialog = AlertDialog.newInstance(getString(R.string.serviceHallVerifyFailed), message, getString(R.string.verifyAgain));
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(this::finish);
        dialog.show(getSupportFragmentManager(), "verifyAgain");
    }


    /**
     * Both timers are disposed so no tick reaches this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Emits 0, 1, 2, … once a second, the first one second after subscribing.
     */
    private void startCountdown() {
        countdownDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onCountdownTick);
    }

    private void onCountdownTick(Long aLong) throws Exception {
        // Tick n shows 60 − (n + 1): tick 0 shows 59 and tick 58 shows 1. Tick 59 gives 0, which
        // restores the "take again" label, makes it clickable and stops the timer, about 60
        // seconds after start.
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
}
