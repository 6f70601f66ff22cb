/*
 * Shared base for the first step of changing the password or the phone. It shows the current phone
 * taken from extra_phone and lets the user request a captcha behind a GeetestHelper check, then
 * verify it. Subclasses supply requestCaptcha, verifyCaptcha and goToNextStep. The base calls
 * requestCaptcha from the check's success callback, calls verifyCaptcha when the next-step button
 * is clicked, and calls goToNextStep only after verification succeeds. A help link dials the
 * customer service number from resources.
 */
package com.solmero.android.account.modify;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.internal.TrackingActivity;
import com.solmero.android.account.modify.entity.CaptchaEntity;
import com.solmero.android.account.utils.GeetestHelper;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.ColorUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.VerifyCodeButton;

import io.reactivex.Flowable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该Activity是所有校验手机的基类。
 */
abstract class VerifyPhoneActivity extends TrackingActivity implements
        View.OnClickListener, TrackingDataBuilder {
    @Res
    VerifyCodeButton btnCaptcha;
    @Res
    Button btnNextStep;
    @Res
    MyEditText etCaptcha;

    @Res
    TextView tvChangePasswordSummary;
    @Res
    TextView tvHelp;

    /**
     * Read once in onCreate from extra_phone. It is used for the summary text, both requests and
     * the extra that subclasses pass to the next screen. It is null if the extra was not supplied.
     */
    protected String phone;

    private GeetestHelper geetestHelper;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.draccount_activity_verify_phone);
        AutomaticViewHolderUtil.bind(this, findViewById(android.R.id.content));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
        phone = getIntent().getStringExtra("extra_phone");

        tvChangePasswordSummary.setText(getString(R.string.drmodify_change_password_verify_phone_tips, phone));

        // Disabled until the captcha field has text. The watcher below is the only code here that
        // enables it.
        btnNextStep.setEnabled(false);
        btnNextStep.setOnClickListener(this);
        etCaptcha.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                btnNextStep.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        etCaptcha.requestFocus();

        btnCaptcha.setOnSendListener(btn -> onSendCaptcha(btn));

        // The primary color string is inserted into the resource text, which is then rendered as
        // HTML with an underline so the help line looks like a link.
        final String customerServiceText = getString(R.string.drmodify_change_password_phone_unavail,
                ColorUtils.getColorString(this, R.color.drPrimary, true));
        tvHelp.setText(Utils.fromHtmlWithUnderline(customerServiceText));
        tvHelp.setOnClickListener(this);
    }

    private void onSendCaptcha(VerifyCodeButton btn) {
        trackClick("btnCaptcha");
        showGeetest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (geetestHelper != null) {
            geetestHelper.handleConfigurationChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            trackClick("btnNextStep");
            Utils.hideSoftInput(etCaptcha);

            showLoading(false);
            // The captcha is sent as typed, without trimming. An error leaves the user on this
            // screen with the text intact.
            addDisposable(verifyCaptcha(phone, etCaptcha.getText().toString())
                .subscribe(this::onVerifySuccess, this::onVerifyError));
        } else if (v == tvHelp) {
            trackClick("tvHelp");
            final String phoneNumber = getString(R.string.drmodify_config_customer_service);
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            // NEW_TASK starts the dialer as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void onVerifySuccess(EmptyEntity entity) throws Exception {
        hideLoading(true);
        // Loading is hidden before the subclass opens the next screen for a result.
        goToNextStep();
    }

    private void onVerifyError(Throwable t) throws Exception {
        runOnUiThread(() -> showVerifyError(t));
    }

    private void showVerifyError(Throwable t) {
        hideLoading(true);
        ToastUtil.show(this, t.getMessage());
    }

    /**
     * 跳转至下一环节，也就是跳转到 {#SetNewPasswordActivity}或者{SetNewPhoneActivity}。
     */
    protected abstract void goToNextStep();

    protected abstract Flowable<EmptyEntity> verifyCaptcha(String username, String captcha);

    protected abstract Flowable<CaptchaEntity> requestCaptcha(String username, String challenge, String validate, String seccode);

    private void showGeetest() {
        if (geetestHelper == null) {
            // Built on first use only, so later taps reuse the same helper and callback. The
            // config supplier calls getGeeTestChallenge on the modify service.
            geetestHelper = new GeetestHelper(this, () -> requestGeetestConfig(), new GeetestHelper.Callback() {
                @Override
                public void onSuccess(String challenge, String validate, String seccode) {
                    showLoading(false);
                    // this::onCaptchaReceived and this::onCaptchaError refer to the anonymous
                    // callback's own handlers below, not to methods of the activity.
                    addDisposable(requestCaptcha(phone, challenge, validate, seccode)
                        .subscribe(this::onCaptchaReceived, this::onCaptchaError));
                }

                private void onCaptchaReceived(CaptchaEntity captchaEntity) throws Exception {
                    hideLoading(true);

                    // In debug builds, a non-empty result from the response is filled into the
                    // captcha field. Otherwise the user must type the code.
                    if (AppContext.isDebug() && !TextUtils.isEmpty(captchaEntity.getResult())) {
                        etCaptcha.setText(captchaEntity.getResult());
                    }
                }

                private void onCaptchaError(Throwable t) throws Exception {
                    runOnUiThread(() -> showCaptchaError(t));
                }

                private void showCaptchaError(Throwable t) {
                    hideLoading(true);
                    ToastUtil.show(VerifyPhoneActivity.this, t.getMessage());
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onInitResult(boolean success) {
                }
            });
        }
        geetestHelper.show();
    }

    private Flowable requestGeetestConfig() {
        return Account.Modify.getService().getGeeTestChallenge(this);
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject properties = new JSONObject();
        // Only whether a captcha was typed is tracked, not its value.
        properties.putOpt("inputCaptcha", etCaptcha.getText().length() > 0);
        return properties;
    }
}
