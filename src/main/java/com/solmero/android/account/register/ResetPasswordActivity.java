/*
 * Collects a new password on a screen that reads the account and an SMS captcha from its launch
 * intent. The submit button stays disabled until the password field has text, and a click
 * validates the password before calling submit. submit chains three network calls:
 * verifyRegisterSms with the account, password and captcha, then a login, then getLoginSession,
 * whose string result is used as the token. On success onLoggedIn stores and syncs the token,
 * posts a login intent on the event bus and finishes with RESULT_OK. On failure showError hides
 * the loading state and shows the error.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.LoginSecurityActivity;
import com.solmero.android.account.utils.RouterResponseHelper;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.SyncTokenHelper;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.annotation.Page;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.security.Security;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * 重设密码
 */
@Page(value = "SDK_ResetPassword")
public class ResetPasswordActivity extends LoginSecurityActivity implements View.OnClickListener,TrackingDataBuilder {

    @Res
    private MyEditText etPassword;
    @Res
    private Button btnSubmit;
    @Res
    private CheckBox cbEye;

    /**
     * Captcha from the launch intent extra "extra_sms_captcha", passed unchanged to
     * verifyRegisterSms.
     */
    private String smsCaptcha;
    /**
     * Holds this activity as the context for the toast in showError.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drregister_activity_reset_password);
        // Binding has to come after setContentView, because it looks up the root view in the
        // inflated layout.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.linearLayoutRoot));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

        activity = this;

        etPassword.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only while the field is non-empty: typing one character enables
                // it, and deleting that character disables it again.
                btnSubmit.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        Utils.showSoftInput(etPassword);

        btnSubmit.setOnClickListener(this);
        // Starts disabled because the watcher fires only on later text changes.
        btnSubmit.setEnabled(false);

        cbEye.setOnCheckedChangeListener((button, isChecked) -> togglePasswordVisibility(button, isChecked));

        // account and password are not declared here; they are inherited fields that
        // loginAfterRegister and onLoggedIn read. A missing extra yields null.
        account = getIntent().getStringExtra("extra_account");
        smsCaptcha = getIntent().getStringExtra("extra_sms_captcha");

        // Asks the analytics instance to ignore the password field; buildTrackingData reports only
        // whether the field is empty.
        DRAnalytics.getInstance().ignoreView(etPassword);
    }

    /**
     * 设置是否明文显示密码
     *
     * @param button    checkbox按钮
     * @param isChecked 是否明文
     */
    private void togglePasswordVisibility(CompoundButton button, boolean isChecked) {
        // Both modes combine TYPE_CLASS_TEXT with the VISIBLE_PASSWORD or the
        // PASSWORD variation.
        int inputType = isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        etPassword.setInputType(inputType);
        // Puts the cursor at the end of the text after the input type changes.
        etPassword.setSelection(etPassword.getText().length());
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Each path reports its handled result to VdsAgent before returning.
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view == btnSubmit) {
            trackClick("btnSubmit");

            // Stored in the inherited password field so that submit and loginAfterRegister can
            // send it.
            password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(this, R.string.drregister_password_error, Toast.LENGTH_LONG);
            }

            // Only a password accepted by Utils.isValidPassword reaches submit; otherwise the tips
            // toast is shown.
            if (!Utils.isValidPassword(password)) {
                ToastUtil.show(this, R.string.drregister_password_tips, Toast.LENGTH_LONG);
                return;
            }
            submit();
        }
    }

    private void submit() {
        Utils.hideSoftInput(etPassword);

        // Loading is shown before the request chain starts, and both onLoggedIn and showError hide
        // it.
        showLoading(false);

        // The subscription is handed to addDisposable. Each flatMap starts only after the previous
        // call emits.
        addDisposable(Account.Register.getService().verifyRegisterSms(this, account, password, smsCaptcha)
                .flatMap(entity -> {
                    // The verify result is ignored, and its emission only triggers the login.
                    return loginAfterRegister(entity);
                }).flatMap(entity -> {
                    return checkSsoSecurity(entity);
                }).subscribe((Consumer<String>) s -> onTokenFetched(s), e -> onLoginFailed(e))
        );
    }

    private Publisher<EmptyEntity> loginAfterRegister(EmptyEntity entity) throws Exception {
        // Besides the account and password, this sends the inherited geetestResult and smsCode
        // fields and the current Security token.
        return Account.Login.getAccountLoginService().login(this, account, password, geetestResult, smsCode, Security.getSecurityToken());
    }

    private Publisher<String> checkSsoSecurity(EmptyEntity entity) throws Exception {
        // The session string emitted here reaches onTokenFetched as the login token.
        return Account.Login.getAccountLoginService().getLoginSession(this);
    }

    private void onTokenFetched(String token) throws Exception {
        onLoggedIn(token);
    }

    private void onLoginFailed(Throwable e) throws Exception {
        // Errors are shown through runOnUiThread so that view updates happen on the main thread.
        runOnUiThread(() -> showLoginError(e));
    }

    private void showLoginError(Throwable e) {
        showError(e);
    }

    @Override
    public void onLoggedIn(String token) {
        hideLoading(true);
        // The token is set and marked ready before it is synced and before the login intent is
        // posted.
        UserStatus.setToken(token);
        UserStatus.setReady(true);
        SyncTokenHelper.syncToken(token);

        // Listeners receive the login intent tagged with send-from "forgetPassword" and with the
        // account as the login id.
        OttoBus.post(RouterResponseHelper.loginIntent()
                .putExtra("extra_send_from", "forgetPassword")
                .putExtra("extra_login_id", account));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showError(Throwable t) {
        hideLoading(true);
        // If handleApiError consumes the error, no toast is shown; otherwise the throwable's
        // message is shown as a toast.
        if (handleApiError(t)) {
            return;
        }
        ToastUtil.show(activity, t.getMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject json = new JSONObject();
        // Records only whether a password was typed, never its text.
        json.putOpt("inputPassword",etPassword.getText().length() > 0);
        return json;
    }
}
