/*
 * Base activity for password login that steps up to a Geetest challenge or an SMS code when the
 * server's error code asks for one. login() sends account, password, geetestResult, smsCode and a
 * security token, then chains a session request whose string goes to onLoggedIn. Failures go to
 * showLoginError. It either shows the error in an open SMS dialog or hands it to handleApiError,
 * which starts a Geetest or SMS request. A passed Geetest or confirmed SMS code is stored in the
 * public fields and login() is called again, so those fields are the state carried across retries.
 */
package com.solmero.android.account.login;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.internal.TrackingActivity;
import com.solmero.android.account.login.internal.LoginSmsEntity;
import com.solmero.android.account.utils.LoginSmsDialog;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.Log;
import com.solmero.android.geetest.Geetest;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.security.Security;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

abstract public class LoginSecurityActivity extends TrackingActivity {
    /**
     * The subclass sets account and password; they are read when each request is built, not copied
     * at any earlier point.
     */
    public String account;
    public String password;
    /**
     * Set when the SMS dialog is confirmed and reset to null whenever that dialog is cancelled or
     * dismissed, so later login() calls send no smscode.
     */
    public String smsCode;
    /**
     * Filled on Geetest success and never cleared in this class, so every later login() keeps
     * sending the same challenge fields.
     */
    public GtResult geetestResult;

    /**
     * At most one dialog is kept; showSmsDialog dismisses the previous one before replacing it.
     */
    private LoginSmsDialog smsDialog;


    abstract public void onLoggedIn(String token);

    abstract public void showError(Throwable error);

    /**
     * Returns true only when it has started a new Geetest or SMS request because the ApiError's
     * ContentWrapper code equals one of the two configured codes. Non-ApiError errors, a missing
     * wrapper or any other code return false, and the caller must then show the error itself.
     */
    public boolean handleApiError(Throwable e) {
        if (e instanceof ApiError) {
            ApiError error = (ApiError)e;
            ContentWrapper wrapper = error.getContentWrapper();
            if (wrapper != null) {
                if (getString(R.string.drlogin_config_response_geetest_code).equals(wrapper.getCode())) {
                    requestGeeTest();
                    return true;
                } else if (getString(R.string.drlogin_config_response_sms_code).equals(wrapper.getCode())) {
                    requestSmsCode();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first startVerify argument is 1 when the entity reports success and 0 otherwise. On
     * success the three values are stored and login() is retried. On failure only a log line is
     * written, and no login is attempted.
     */
    private void showGeeTest(GeeTestEntity entity) {
        Geetest geetest = new Geetest(this, new Geetest.Callback() {
            @Override
            public void onSuccess(String challenge, String secCode, String validate) {
                geetestResult = new GtResult();
                geetestResult.challenge = challenge;
                geetestResult.secCode = secCode;
                geetestResult.validate = validate;
                login();
            }

            @Override
            public void onFailure() {
                Log.debug("DrLogin", "gee test failed.");
            }
        });
        geetest.startVerify(entity.isSuccess() ? 1 : 0,
                entity.getGt(), entity.getChallenge(), entity.isNewCaptcha());
    }

    /**
     * The captcha argument prefills the code field. Callers pass null outside debug builds, so
     * release users type the code themselves.
     */
    private void showSmsDialog(String captcha) {
        if (smsDialog != null) {
            smsDialog.dismiss();
            smsDialog = null;
        }
        smsDialog = new LoginSmsDialog(LoginSecurityActivity.this);
        smsDialog.setCallback(new LoginSmsDialog.Callback() {
            // Resends the SMS code for the same account. The returned code is written into the
            // dialog only in debug builds, and errors go to showError rather than into the dialog.
            @Override
            public void onSendCaptcha(final LoginSmsDialog dialog) {
                String template = getString(R.string.drlogin_config_api_fetchSmsCode_param_template_value);
                addDisposable(Account.Login.getAccountLoginService()
                        .loginWithSms(LoginSecurityActivity.this, template, account)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> applySmsEntity(dialog, entity), LoginSecurityActivity.this::showError));
                // The error is cleared right after subscribing, before the resend response
                // arrives.
                dialog.hideError();
            }
            private void applySmsEntity(LoginSmsDialog dialog, LoginSmsEntity entity) throws Exception {
                if (AppContext.isDebug() && entity != null) {
                    dialog.setCaptcha(entity.getResult());
                }
            }

            // An empty code only shows a toast and sends nothing. Otherwise the loading started
            // here is hidden by onLoginSuccess or showLoginError, both of which do so only while
            // this dialog is still showing.
            @Override
            public void onConfirm(LoginSmsDialog dialog, String smscode) {
                if (TextUtils.isEmpty(smscode)) {
                    ToastUtil.show(LoginSecurityActivity.this,
                            getString(R.string.drlogin_errorTipSmsCode));
                    return;
                }
                showLoading(false);
                smsCode = smscode;
                login();
                dialog.hideError();
            }

            // smsCode is cleared before the dismiss, and the dismiss listener clears it again.
            @Override
            public void onCancel(LoginSmsDialog dialog) {
                smsCode = null;
                dialog.dismiss();
            }
        });
        smsDialog.setCaptcha(captcha);
        smsDialog.show();
        // Every dismissal resets smsCode, whether it comes from cancel, login success, onDestroy
        // or a replacement dialog.
        smsDialog.setOnDismissListener(LoginSecurityActivity.this::onSmsDialogDismiss);
    }

    private void onSmsDialogDismiss(DialogInterface dialog) {
        smsCode = null;
    }


    @Override
    public void onDestroy() {
        // Dismisses an open SMS dialog before the activity is torn down; its dismiss listener then
        // clears smsCode.
        if (smsDialog != null) {
            smsDialog.dismiss();
            smsDialog = null;
        }
        super.onDestroy();
    }

    public void requestGeeTest() {
        // Every result path below calls hideLoading(true) to end this loading state.
        showLoading(false);
        addDisposable(Account.Login.getAccountLoginService()
                .getLoginGeeTest(LoginSecurityActivity.this, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGeeTestEntity, this::onGeeTestError));
    }

    private void onGeeTestEntity(GeeTestEntity entity) throws Exception {
        hideLoading(true);
        showGeeTest(entity);
    }

    private void onGeeTestError(Throwable throwable) throws Exception {
        hideLoading(true);
        showError(throwable);
    }

    /**
     * Works like requestGeeTest: loading stays up until onSmsCodeEntity or onSmsCodeError hides
     * it, and a success opens the SMS dialog.
     */
    public void requestSmsCode() {
        showLoading(false);
        String template = getString(R.string.drlogin_config_api_fetchSmsCode_param_template_value);
        addDisposable(Account.Login.getAccountLoginService()
                .loginWithSms(LoginSecurityActivity.this, template, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSmsCodeEntity, this::onSmsCodeError));
    }

    private void onSmsCodeEntity(LoginSmsEntity entity) throws Exception {
        // Stays null in release builds or when the entity is null, so the dialog opens with an
        // empty code field.
        String smscode = null;
        if (AppContext.isDebug() && entity != null) {
            smscode = entity.getResult();
        }
        hideLoading(true);
        showSmsDialog(smscode);
    }

    private void onSmsCodeError(Throwable throwable) throws Exception {
        hideLoading(true);
        showError(throwable);
    }

    /**
     * No schedulers are applied here, so both callbacks run on whatever thread the service emits
     * on. onLoginFailed posts its work to the UI thread and onLoginSuccess does not. The login
     * response value is discarded: flatMap swaps it for getLoginSession's string, which becomes
     * the token given to onLoggedIn.
     */
    public void login() {
        addDisposable(Account.Login.getAccountLoginService()
                .login(LoginSecurityActivity.this, account, password, geetestResult, smsCode, Security.getSecurityToken())
                .flatMap((EmptyEntity value) -> checkSsoSecurity(value))
                .subscribe(this::onLoginSuccess, this::onLoginFailed));
    }

    private Publisher<String> checkSsoSecurity(EmptyEntity value) throws Exception {
        return Account.Login.getAccountLoginService().getLoginSession(LoginSecurityActivity.this);
    }

    /**
     * Loading is hidden only when the SMS dialog is open, because that loading was started in
     * onConfirm. Dismissing the dialog also clears smsCode before onLoggedIn runs.
     */
    private void onLoginSuccess(String s) throws Exception {
        if (smsDialog != null && smsDialog.isShowing()) {
            hideLoading(true);
            smsDialog.dismiss();
        }
        onLoggedIn(s);
    }

    private void onLoginFailed(Throwable throwable) throws Exception {
        LoginSecurityActivity.this.runOnUiThread(() -> showLoginError(throwable));
    }

    /**
     * While the SMS dialog is open, an ApiError's message is shown inside it; other errors there
     * only hide the loading. Without the dialog, handleApiError may start a new Geetest or SMS
     * step, and showError runs only when it does not.
     */
    private void showLoginError(Throwable throwable) {
        if (smsDialog != null && smsDialog.isShowing()) {
            hideLoading(true);
            if (throwable instanceof ApiError) {
                ApiError error = (ApiError)throwable;
                smsDialog.showError(error.getMessage());
            }
        } else if (!handleApiError(throwable)) {
            showError(throwable);
        }
    }


}
