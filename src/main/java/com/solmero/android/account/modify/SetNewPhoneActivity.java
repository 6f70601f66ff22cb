/*
 * Final step of the phone change. The user enters a new number, requests a captcha for it after
 * passing the GeetestHelper check, and submits the number and captcha through confirmModify. The
 * commit button is enabled only while the captcha is non-empty and the number matches an 11-digit
 * pattern starting with 1. On success it posts ACTION_CHANGE_PHONE_SUCCESS with the old and new
 * numbers on OttoBus, and returns the same intent as the result so ChangePhoneActivity can read
 * extra_new_phone. On failure it ends the loading state and toasts the error message.
 */
package com.solmero.android.account.modify;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.internal.TrackingActivity;
import com.solmero.android.account.modify.entity.CaptchaEntity;
import com.solmero.android.account.utils.GeetestHelper;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.annotation.Page;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.keyboard2.KeyboardHelper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.VerifyCodeButton;

import io.reactivex.Flowable;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新设定手机号。
 */
@SuppressWarnings("ConstantConditions")
@Page(value = "SDK_SetNewPhone")
public class SetNewPhoneActivity extends TrackingActivity implements
        View.OnClickListener, TrackingDataBuilder {
    @Res
    private MyEditText etPhone;
    @Res
    private MyEditText etCaptcha;
    @Res
    private VerifyCodeButton btnCaptcha;
    @Res
    private Button btnCommit;

    private KeyboardHelper keyboardHelper;

    /**
     * Created on the first captcha request and reused afterwards, so the config supplier and
     * callback are wired once per activity instance.
     */
    private GeetestHelper geetestHelper;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.draccount_activity_set_new_phone);
        AutomaticViewHolderUtil.bind(this, findViewById(android.R.id.content));

        keyboardHelper = new KeyboardHelper(getWindow());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setTitle(R.string.drmodify_change_phone_title);
        }

        btnCommit.setEnabled(false);

        etPhone.requestFocus();
        // Both watchers apply the same rule, and each reads the other field, so the button
        // reflects the current state whichever field changed last. For example, 1 followed by ten
        // digits with an empty captcha leaves the button disabled, and a 10-digit number never
        // enables it.
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                btnCommit.setEnabled(!TextUtils.isEmpty(etCaptcha.getText().toString())
                        && !TextUtils.isEmpty(s.toString())
                        && Pattern.matches("^(1)\\d{10}$", s.toString()));
            }
        });
        etCaptcha.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                btnCommit.setEnabled(!TextUtils.isEmpty(s.toString())
                        && !TextUtils.isEmpty(etPhone.getText().toString())
                        && Pattern.matches("^(1)\\d{10}$",
                        etPhone.getText().toString()));
            }
        });

        btnCommit.setOnClickListener(this);
        // Sending a captcha first opens the GeetestHelper check. The captcha request is made only
        // in that check's onSuccess callback.
        btnCaptcha.setOnSendListener(btn -> onSendCaptcha(btn));

        DRAnalytics.getInstance().ignoreView(etPhone);
    }

    private void onSendCaptcha(VerifyCodeButton btn) {
        trackClick("btnCaptcha");
        showGeetest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // geetestHelper stays null until the first send, so before then there is nothing to
        // adjust.
        if (geetestHelper != null) {
            geetestHelper.handleConfigurationChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnCommit) {
            trackClick("btnCommit");
            Utils.hideSoftInput(etCaptcha);
            Utils.hideSoftInput(etPhone);

            showLoading(false);
            String captcha = etCaptcha.getText().toString();
            String phone = etPhone.getText().toString();
            // phone and captcha are captured before subscribing, so the success handler reports
            // the number that was actually submitted, even if the field is edited meanwhile.
            addDisposable(Account.Modify.getService().confirmModify(this, phone, captcha).subscribe(
                    e -> onChangePhoneSuccess(phone, e),
                    t -> onChangePhoneError(t)));
        }
    }

    private void onChangePhoneSuccess(String newPhone, EmptyEntity entity) throws Exception {
        hideLoading(true);
        Intent intent = new Intent("com.solmero.android.account.ACTION_CHANGE_PHONE_SUCCESS").putExtra(
                "extra_phone", getIntent().getStringExtra("extra_phone"))
                .putExtra("extra_new_phone", newPhone);
        OttoBus.post(intent);
        ToastUtil.show(this, R.string.drmodify_change_phone_toast_bind_successful);
        // Returning this same intent lets ChangePhoneActivity read extra_new_phone from the result
        // data.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onChangePhoneError(Throwable t) throws Exception {
        // Errors are dispatched through runOnUiThread before the loading state is cleared and the
        // message is toasted.
        runOnUiThread(() -> showChangePhoneError(t));
    }

    private void showChangePhoneError(Throwable t) {
        hideLoading(true);
        ToastUtil.show(this, t.getMessage());
    }

    private void showGeetest() {
        if (geetestHelper == null) {
            geetestHelper = new GeetestHelper(this, () -> requestGeetestConfig(),
                    new GeetestHelper.Callback() {
                        @Override
                        public void onSuccess(String challenge, String validate, String seccode) {
                            sendCaptchaWithGeetest(challenge, validate, seccode);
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

    /**
     * Reads the phone field at the moment the check succeeds, so the captcha is requested for
     * whatever number is entered then. The three strings come straight from the GeetestHelper
     * callback.
     */
    protected void sendCaptchaWithGeetest(String challenge, String validate, String seccode) {
        showLoading(false);
        String phone = etPhone.getText().toString();
        Flowable<CaptchaEntity> flowable = Account.Modify.getService().requestConfirmCaptcha(this, phone, challenge, validate, seccode);
        addDisposable(flowable.subscribe(e -> onCaptchaReceived(e), t -> onCaptchaError(t)));

    }

    private void onCaptchaReceived(CaptchaEntity captchaEntity) throws Exception {
        hideLoading(true);

        // The result is copied into the captcha field only in debug builds and only when the
        // response carries a non-empty result. Otherwise the user types the code.
        if (AppContext.isDebug() && !TextUtils.isEmpty(captchaEntity.getResult())) {
            etCaptcha.setText(captchaEntity.getResult());
        }
    }

    private void onCaptchaError(Throwable t) throws Exception {
        runOnUiThread(() -> showCaptchaError(t));
    }

    private void showCaptchaError(Throwable t) {
        hideLoading(true);
        ToastUtil.show(this, t.getMessage());
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject properties = new JSONObject();
        // Only presence flags are tracked. The phone number and captcha text themselves are not
        // put in the data.
        properties.putOpt("inputPhoneNumber", etPhone.getText().length() > 0);
        properties.putOpt("inputCaptcha", etCaptcha.getText().length() > 0);
        return properties;
    }
}
