/*
 * Screen where a new user sets a password and optionally an invitation code after the code step,
 * then registers and logs in as one chain. onCreate reads the account, SMS code and either the
 * Geetest strings or the image captcha from the intent, and starts fingerprint and touch-behaviour
 * collection. On submit the password is checked locally, then registerAccount, the login call and
 * getLoginSession run in sequence. The session result ends in onLoggedIn, which stores the token
 * and login id, posts a register event on OttoBus and returns RESULT_OK; errors go through
 * showError.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.LoginSecurityActivity;
import com.solmero.android.account.register.net.entity.RegisterEntity;
import com.solmero.android.account.utils.RouterResponseHelper;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.account.widgets.ExpandedLinearLayout;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.annotation.Page;
import com.solmero.android.behavioranalysis.BehaviorAnalysisHelper;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.security.DeviceFingerPrint;
import com.solmero.android.security.Security;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

@Page(value = "SDK_CreatePassword") public class
CreatePasswordActivity extends LoginSecurityActivity implements
        View.OnClickListener, TrackingDataBuilder {
    @Res private MyEditText etPassword;
    @Res private CheckBox cbEye;
    @Res private Button btnSubmit;
    @Res private ExpandedLinearLayout elInvitation;
    @Res private TextView tvInvitation;
    @Res private MyEditText etInvitation;
    /**
     * Used only as the context for the toast in showError.
     */
    private Activity activity;

    private String smsCaptcha;
    private String imageCaptcha;
    private String geetestSeccode;
    private String geetestValidate;
    private boolean useGeetest;
    private String geetestChallenge;
    private Disposable subscription;
    /**
     * Created in onCreate, fed every touch in dispatchTouchEvent and released in onDestroy.
     */
    private BehaviorAnalysisHelper behaviorHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drregister_activity_create_password);
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.linearLayoutRoot));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
        activity = this;

        // The button only needs non-empty text. Password rules are checked on submit by
        // Utils.isValidPassword.
        etPassword.getEditText().addTextChangedListener(
                new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        btnSubmit.setEnabled(!TextUtils.isEmpty(s.toString()));
                    }
                });
        Utils.showSoftInput(etPassword);
        btnSubmit.setOnClickListener(this);
        // Stays disabled until the watcher sees text.
        btnSubmit.setEnabled(false);
        cbEye.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(buttonView,isChecked));

        Intent intent = getIntent();
        useGeetest = intent.getBooleanExtra("extra_use_geetest", false);
        if (useGeetest) {
            geetestChallenge = intent.getStringExtra("extra_geetest_challenge");
            geetestValidate = intent.getStringExtra("extra_geetest_validate");
            geetestSeccode = intent.getStringExtra("extra_geetest_seccode");
        } else {
            imageCaptcha = intent.getStringExtra("extra_image_captcha");
        }
        // account and smsCaptcha are read whatever useGeetest is, and both go into
        // registerAccount.
        account = intent.getStringExtra("extra_account");
        smsCaptcha = intent.getStringExtra("extra_sms_captcha");

        tvInvitation.setOnClickListener(this);
        // The invitation section starts collapsed; tapping tvInvitation toggles it, and the
        // listener swaps the arrow icon between up and down.
        elInvitation.collapse(false);
        elInvitation.setOnUpdateListener(new ExpandedLinearLayout.OnUpdateListener() {
            @Override
            public void onExpanded() {
                tvInvitation.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        Utils.getTintedDrawable(CreatePasswordActivity.this, R.drawable.drregister_ic_arrow_up), null);
            }

            @Override
            public void onCollapsed() {
                tvInvitation.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        Utils.getTintedDrawable(CreatePasswordActivity.this, R.drawable.drregister_ic_arrow_down), null);
            }
        });
        // This runs before any submit, because register and login both send
        // Security.getSecurityToken.
        DeviceFingerPrint.collectFingerPrint(this);
        // Its provider is registered with Security right away, before any submit can run.
        behaviorHelper = new BehaviorAnalysisHelper(this, ContextUtils.getAppContext());
        //注册时去收集数据
        Security.setBehaviorProvider(behaviorHelper.getProvider());


        //用户监听器里屏蔽此项
        DRAnalytics.getInstance().ignoreView(etPassword);
    }

    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        etPassword.setInputType(isChecked
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Keeps the cursor at the end of the text after the input type switch.
        etPassword.setSelection(etPassword.getText().length());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            trackClick("btnSubmit");
            password = etPassword.getText().toString();
            // The rules live in Utils.isValidPassword; a failing password shows the tips toast and
            // nothing is sent.
            if (!Utils.isValidPassword(password)) {
                ToastUtil.show(this, R.string.drregister_password_tips, Toast.LENGTH_LONG);
            } else {
                Utils.hideSoftInput(etPassword);
                submitPassword();
            }
        } else if (v == tvInvitation) {
            elInvitation.toggle(true);
        }
    }

    private void submitPassword() {
        // Disabled during the request so a second tap cannot submit again; onLoggedIn and
        // showError re-enable it.
        btnSubmit.setEnabled(false);
        showLoading(true);
        String referralName = getIntent().getStringExtra("referralName");
        // A referral from the intent wins; the typed invitation is used only when that extra is
        // null or empty, e.g. no extra and a typed "ABC" sends "ABC".
        String referralNameFinal = TextUtils.isEmpty(referralName) ? etInvitation.getEditText().getEditableText().toString() : referralName;

        // Each flatMap waits for the previous call to emit, so login runs only after registration
        // and the session fetch only after login; an error at any step goes to onLoginFailed.
        subscription = Account.Register.getService().registerAccount(this, account, password, smsCaptcha, geetestChallenge, geetestSeccode, geetestValidate, imageCaptcha, referralNameFinal,Security.getSecurityToken())
                .flatMap(registerEntity -> this.loginAfterRegister(registerEntity))
                .flatMap(loginResult -> CreatePasswordActivity.this.checkSsoSecurity(loginResult))
                .subscribe(loginResult -> this.onTokenFetched(loginResult),
                        e -> CreatePasswordActivity.this.onLoginFailed(e));
        addDisposable(subscription);
    }

    private Publisher<EmptyEntity> loginAfterRegister(RegisterEntity registerEntity) throws Exception {
        // The register result is not read; this step only puts the login after registration,
        // reusing the same account and password.
        return Account.Login.getAccountLoginService().login(this, account, password, geetestResult, smsCode,Security.getSecurityToken());
    }

    private Publisher<String> checkSsoSecurity(EmptyEntity empty) throws Exception {
        // The login result is not read; the session string this emits reaches onTokenFetched.
        return Account.Login.getAccountLoginService().getLoginSession(this);
    }

    /**
     * This only forwards the token to onLoggedIn.
     */
    private void onTokenFetched(String loginResult) throws Exception {
        onLoggedIn(loginResult);
    }

    private void onLoginFailed(Throwable e) throws Exception {
        // Posted to the main thread because showError changes views and shows a toast.
        runOnUiThread(() -> showLoginError(e));
    }

    private void showLoginError(Throwable e) {
        showError(e);
    }

    @Override public void finish() {
        super.finish();
        Utils.hideSoftInput(etPassword);
    }


    @Override
    public void onDestroy() {
        // Released before super.onDestroy runs.
        behaviorHelper.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the helper before normal dispatch, and the return value still comes
        // from super.
        behaviorHelper.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLoggedIn(String loginResult) {
        hideLoading(true);
        btnSubmit.setEnabled(true);
        // The token and ready flag are stored before the event is posted and the result is set.
        UserStatus.setToken(loginResult);
        UserStatus.setReady(true);
        UserStatus.getUserPreferences().edit()
                .putString("userLastLoginId", account)
                .apply();
        OttoBus.post(RouterResponseHelper.registerIntent()
                .putExtra("extra_send_from", "register")
                .putExtra("extra_login_id", account));
        // This result reaches CaptchaActivity's onActivityResult for request 111, which then
        // returns RESULT_OK and closes as well.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showError(Throwable t) {
        hideLoading(true);
        // When handleApiError has dealt with the error, the button stays disabled and no toast is
        // shown.
        if (handleApiError(t)) {
            return;
        }
        btnSubmit.setEnabled(true);
        ToastUtil.show(activity, t.getMessage());
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Only flags whether each field has text; the password itself is never added.
        jsonObject.putOpt("inputPassword", etPassword.getText().length() > 0);
        jsonObject.putOpt("inputInvitation", etInvitation.getText().length() > 0);
        return jsonObject;
    }
}
