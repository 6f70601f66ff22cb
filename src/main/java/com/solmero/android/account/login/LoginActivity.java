/*
 * Shows the account login screen and runs password login, account binding after a third-party
 * login, and Weixin, Weibo and QQ login through the account login service. onCreate reads intent
 * extras and boolean resources to pick a mode: bind mode, a welcome view for a passed-in or
 * remembered account, or a blank form. It also registers on OttoBus and hands a touch-based
 * behavior provider to Security. Password login and third-party login both go through
 * checkSsoSecurity, which fetches a session token for onLoggedIn. onLoggedIn stores the last login
 * id, updates UserStatus, posts a login intent and finishes with RESULT_OK. Back and home presses
 * post a cancel-login event instead.
 */
package com.solmero.android.account.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.internal.MyHomeAsUpDrawable;
import com.solmero.android.account.login.internal.QQLoginHelper;
import com.solmero.android.account.login.internal.ThirdPartyLogin;
import com.solmero.android.account.login.internal.WeiboLoginHelper;
import com.solmero.android.account.login.internal.WeixinLoginHelper;
import com.solmero.android.account.register.RegisterActivity;
import com.solmero.android.account.utils.MyTextWatcher;
import com.solmero.android.account.utils.RouterResponseHelper;
import com.solmero.android.account.utils.SyncTokenHelper;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.annotation.Page;
import com.solmero.android.behavioranalysis.BehaviorAnalysisHelper;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.router.Router;
import com.solmero.android.security.DeviceFingerPrint;
import com.solmero.android.security.Security;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
@Page(value = "SDK_Login")
public class LoginActivity extends LoginSecurityActivity implements View.OnClickListener{
    /**
     * Comes from an intent extra and defaults to true. It sets the register menu item's
     * visibility, except when that item is relabelled as switch-account.
     */
    private boolean showRegisterOption = true;
    /**
     * Read once from a resource in onCreate. When true, the fast-login button is shown and the
     * switch-account button stays hidden.
     */
    private boolean enableFastLogin = false;
    /**
     * True when a non-empty account was passed in or restored. resetAccountInput sets it back to
     * false.
     */
    private boolean hasTargetAccount = false;
    /**
     * Selects a phone keyboard for the username field instead of plain text.
     */
    private boolean usernameIsPhone = false;
    /**
     * Created in onCreate and released in onDestroy. Every touch reaches it through
     * dispatchTouchEvent.
     */
    private BehaviorAnalysisHelper behaviorAnalysisHelper;
    /**
     * Bind mode. The third-party login has already happened, and the user now signs in with an
     * existing account to bind it.
     */
    private boolean isThirdPartyLogin;

    @Res
    private View btnFastLogin;
    @Res
    private View btnSwitchAccount;
    @Res
    private View btnForgetPassword;
    @Res
    private View btnLogin;
    @Res
    private MyEditText edtUsername;
    @Res
    private MyEditText edtPassword;
    @Res
    private CheckBox cbEye;
    @Res
    private View layoutWelcome;
    @Res
    private TextView txtLoginTip;
    @Res
    private TextView txtLatestAccount;

    /**
     * Created only when the third-party resource flag is on. Otherwise it stays null.
     */
    private ThirdPartLoginHolder thirdPartLoginHolder;

    /**
     * Builds the screen in a fixed order: read the flags, bind the views, wire the listeners,
     * choose the mode, then start the event bus, fingerprinting and behavior tracking.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder puts the same key to true when it starts the bind screen after a failed
        // third-party login.
        isThirdPartyLogin = getIntent().getBooleanExtra("idThirdpartyLogin", false);
        showRegisterOption = getIntent().getBooleanExtra("extra_show_register_option", true);
        enableFastLogin = getResources().getBoolean(R.bool.drlogin_config_enable_fast_login);
        //是否使用手机号作为账户
        usernameIsPhone = getResources().getBoolean(R.bool.drlogin_config_username_is_phone);

        setContentView(R.layout.drlogin_activity_login);
        // Every @Res field is used below, so this binding must come before any of them.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(new MyHomeAsUpDrawable(this));
            // OR-ing with the current options turns home-as-up on without clearing the flags
            // already set.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.drAccountBg)));
            actionBar.setElevation(0.0F);
        }

        btnLogin.setOnClickListener(this);
        btnSwitchAccount.setOnClickListener(this);
        btnForgetPassword.setOnClickListener(this);
        btnFastLogin.setOnClickListener(this);

        edtUsername.setInputType(usernameIsPhone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        // When disabled, the third-party layout is hidden and no holder is created.
        if (getResources().getBoolean(R.bool.drlogin_config_thirdparty_enable)) {
            findViewById(R.id.layoutThirdPart).setVisibility(View.VISIBLE);
            thirdPartLoginHolder = new ThirdPartLoginHolder(findViewById(R.id.layoutThirdPart));
        } else {
            findViewById(R.id.layoutThirdPart).setVisibility(View.GONE);
        }

        // The lambdas forward the eye checkbox and the two editor actions to the private handlers
        // below.
        cbEye.setOnCheckedChangeListener((buttonView, isChecked) -> LoginActivity.this.togglePasswordVisibility(buttonView, isChecked));
        edtUsername.setOnEditorActionListener((v, actionId, event) -> LoginActivity.this.handleNextAction(v, actionId, event));
        edtPassword.setOnEditorActionListener((v, actionId, event) -> LoginActivity.this.handleDoneAction(v, actionId, event));
        new MyTextWatcher(btnLogin, this.edtUsername.getEditText(), edtPassword.getEditText());

        //第三方登陆绑定账户
        if (isThirdPartyLogin) {
            // Bind mode shows the bind tip and hides the switch-account, fast-login, welcome and
            // third-party views. The user only enters credentials.
            txtLoginTip.setVisibility(View.VISIBLE);
            txtLoginTip.setText(R.string.drlogin_bindDrAccount);
            btnSwitchAccount.setVisibility(View.GONE);
            btnFastLogin.setVisibility(View.GONE);
            layoutWelcome.setVisibility(View.GONE);
            thirdPartLoginHolder.getRootView().setVisibility(View.GONE);
        } else {
            // An explicit target account wins. The saved last login id is used only when the extra
            // is empty, showLastLoginId is not false and a user object exists.
            String targetAccount = getIntent().getStringExtra("extra_login_with_target_account");
            if(TextUtils.isEmpty(targetAccount)
                    && getIntent().getBooleanExtra("showLastLoginId", true)
                    && UserStatus.getUser() != null){
                targetAccount = UserStatus.getUserPreferences().getString("userLastLoginId", null);
            }
            // This flag drives the menu title, the switch-account flow and buildTrackingData.
            hasTargetAccount = !TextUtils.isEmpty(targetAccount);

            if (hasTargetAccount) {
                txtLoginTip.setVisibility(View.GONE);
                layoutWelcome.setVisibility(View.VISIBLE);
                // The username field is filled but hidden, so login() and onLoggedIn still read
                // the account from it.
                edtUsername.setText(targetAccount);
                edtUsername.setVisibility(View.GONE);
                btnSwitchAccount.setVisibility(View.VISIBLE);
                // Masks accounts longer than 8 characters: first 3 kept, middle starred, last 4
                // kept. For example, 12345678901 (11 chars) runs the loop for i = 3..6 and shows
                // 123****8901. Accounts of 8 characters or fewer leave the label unchanged.
                if(targetAccount.length() > 8) {
                    StringBuilder hidePhoneStr = new StringBuilder();
                    hidePhoneStr.append(targetAccount.substring(0, 3));
                    for (int i = 3; i < targetAccount.length() - 4; i++) {
                        hidePhoneStr.append('*');
                    }
                    hidePhoneStr.append(targetAccount.substring(targetAccount.length() - 4));
                    txtLatestAccount.setText(hidePhoneStr.toString());
                }
            } else {
                txtLoginTip.setVisibility(View.VISIBLE);
                layoutWelcome.setVisibility(View.GONE);
                btnSwitchAccount.setVisibility(View.GONE);
            }
            // Fast login hides the switch-account button even when a target account exists.
            // Switching is then offered through the menu item.
            if(enableFastLogin) {
                btnSwitchAccount.setVisibility(View.GONE);
            }
            btnFastLogin.setVisibility(enableFastLogin ? View.VISIBLE : View.GONE);
        }

        // Registering here lets onSubscribe receive Weixin responses. onDestroy unregisters.
        OttoBus.register(this);
        //采集指纹信息
        DeviceFingerPrint.collectFingerPrint(this);

        //行为分析
        behaviorAnalysisHelper = new BehaviorAnalysisHelper(this, ContextUtils.getAppContext());
        // The behavior data object is handed to Security here. login() later sends
        // Security.getSecurityToken() with the credentials.
        Security.setBehaviorProvider(behaviorAnalysisHelper.getProvider());

        // Keeps both credential fields out of the analytics view tracking.
        DRAnalytics.getInstance().ignoreView(edtUsername);
        DRAnalytics.getInstance().ignoreView(edtPassword);
    }

    /**
     * 切换密码的可视性
     */
    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        edtPassword.setInputType(isChecked ?
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // 切换之后定位光标
        edtPassword.setSelection(edtPassword.getText().length());
    }

    /**
     * Returns true only for the Next action, which moves focus to the password field. Any other
     * action is left to the default handling.
     */
    private boolean handleNextAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            edtPassword.getEditText().requestFocus();
            return true;
        }
        return false;
    }

    /**
     * The keyboard's Done action on the password field starts the same login as the login button.
     */
    private boolean handleDoneAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            LoginActivity.this.login();
            return true;
        }
        return false;
    }

    /**
     * Unregisters from OttoBus and releases the behavior helper before the base teardown.
     */
    @Override
    public void onDestroy() {
        OttoBus.unregister(this);
        behaviorAnalysisHelper.release();
        super.onDestroy();
    }

    /**
     * Only the Weixin response action is handled. A non-empty code goes to the holder, which
     * ignores it unless a Weixin login was started from this screen.
     */
    @Subscribe
    public void onSubscribe(Intent intent) {
        if(intent == null){
            return;
        }
        if("com.solmero.android.account.ACTION_WX_RESPONSE".equals(intent.getAction())){
            String weixinCode = intent.getStringExtra("weixinCode");
            Log.debug("jdoe", "weixin response code received");
            if (!TextUtils.isEmpty(weixinCode)) {
                thirdPartLoginHolder.sendWeixinCode(weixinCode);
            }
        }
    }

    //region [menu相关代码]------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With fast login and a target account, the register item is relabelled as switch-account
        // and its visibility is left as inflated. Otherwise its visibility follows
        // showRegisterOption.
        getMenuInflater().inflate(R.menu.drlogin_menu_register, menu);
        MenuItem regMenuItem = menu.findItem(R.id.action_register);
        if(enableFastLogin && hasTargetAccount){
            regMenuItem.setTitle(R.string.drlogin_btnSwitchAccount);
        }else{
            regMenuItem.setVisible(showRegisterOption);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Register and home are handled here. Any other item goes to the base implementation.
        int id = item.getItemId();

        if (id == R.id.action_register) {
            this.trackClick("action_register");
            // In this state the register item acts as switch-account. After resetting,
            // hasTargetAccount is false, so invalidateOptionsMenu rebuilds the menu with the
            // register title and visibility again.
            if(enableFastLogin && hasTargetAccount){
                resetAccountInput();
                invalidateOptionsMenu();
            }else{
                // Request code 112 is matched in onActivityResult. The extras tell the register
                // screen it was opened from login and should hide its own login option.
                startActivityForResult(new Intent(this, RegisterActivity.class).setPackage(getPackageName())
                                .putExtra("extra_show_login_option", false)
                                .putExtra("extra_from_login", true),
                        112);
            }
            return true;
        } else if (id == android.R.id.home) {
            this.trackClick("home");
            // Finishes and also posts the cancel-login event, the same event onBackPressed sends.
            finish();
            OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_LOGIN", null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    @Override
    public void onBackPressed() {
        // The cancel event is posted after the default back handling has finished the activity.
        super.onBackPressed();
        OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_LOGIN", null);
    }

    @Override
    public void onClick(View v) {
        // Each branch records the click under the view's name before acting.
        if (v == btnLogin) {
            this.trackClick("btnLogin");
            login();
        } else if (v == btnSwitchAccount) {
            this.trackClick("btnSwitchAccount");
            resetAccountInput();
        } else if (v == btnForgetPassword) {
            this.trackClick("btnForgetPassword");
            // Opens the forget-password screen under request code 111. Success there also closes
            // this screen.
            startActivityForResult(new Intent("com.solmero.android.account.ACTION_FORGET_PASSWORD")
                            .setPackage(getPackageName()),
                    111);
        } else if (v == btnFastLogin) {
            this.trackClick("btnFastLogin");
            // Any failure to open the fast-login route is only printed. This screen finishes
            // either way.
            try {
                Router.openUri(this, "drm-sdk://fastlogin.drm/login");
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Copies both fields into the inherited account and password fields, then stops at the first
     * empty one with a toast.
     */
    @Override
    public void login(){
        account = edtUsername.getText().toString();
        password = edtPassword.getText().toString();
        if (!validateInput(account, password)) {
            return;
        }

        // Loading is shown before either request. showError and onLoggedIn both hide it again.
        showLoading(false);
        // In bind mode, the third-party info from the intent is sent with the credentials instead
        // of the GeeTest result, SMS code and security token.
        if(isThirdPartyLogin){
            // This is the ThirdPartyInfo the holder put under "thirdpartyInfo" when it started the
            // bind screen.
            ThirdPartyInfo thirdInf = (ThirdPartyInfo) getIntent().getSerializableExtra("thirdpartyInfo");
            Disposable disposable = Account.Login.getAccountLoginService()
                    .bindThirdParty(this, account, password, thirdInf)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::checkSsoSecurity, this::showError);
            addDisposable(disposable);
        }else{
            // Sends the inherited geetestResult and smsCode with the current Security token. Both
            // branches run on the io scheduler and deliver on the main thread.
            Disposable disposable = Account.Login.getAccountLoginService()
                    .login(this, account, password, geetestResult, smsCode, Security.getSecurityToken())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::checkSsoSecurity, this::showError);
            addDisposable(disposable);
        }
    }

    /**
     * Second step of every successful login. It ignores its argument (the holder passes null) and
     * asks the service for the login session. The token goes to onTokenFetched, and errors go to
     * showError.
     */
    public void checkSsoSecurity(final EmptyEntity dummy) {
        final Disposable disposable = Account.Login.getAccountLoginService().getLoginSession(this)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTokenFetched, this::showError);
        addDisposable(disposable);
    }

    /**
     * Adapts the token callback to onLoggedIn. It is declared as throwing so the method reference
     * fits the subscriber.
     */
    private void onTokenFetched(String token) throws Exception {
        onLoggedIn(token);
    }


    @Override
    public void onLoggedIn(String token) {
        hideLoading(true);
        // The saved id is the one onCreate restores next time as the target account. In the
        // welcome view it is the hidden target account.
        if(!TextUtils.isEmpty(edtUsername.getText())) {
            UserStatus.getUserPreferences().edit().putString("userLastLoginId", edtUsername.getText().toString()).apply();
        }
        UserStatus.setReady(true);/*用户数据已准备好*/
        UserStatus.setToken(token);
        SyncTokenHelper.syncToken(token);
        // The posted intent carries the source "login" and the login id, so bus subscribers can
        // tell who logged in and how.
        OttoBus.post(RouterResponseHelper.loginIntent().putExtra("extra_send_from", "login").putExtra("extra_login_id", edtUsername.getText().toString()));

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * If the base handleApiError returns true, the error is fully handled there. Otherwise a
     * message is shown and an error event is posted, with "unknow" used for a null error.
     */
    @Override
    public void showError(Throwable error) {
        hideLoading(true);
        if (handleApiError(error)) {
            return;
        }

        showErrorMessage(error);
        OttoBus.post(new Intent("com.solmero.android.account.ACTION_LOGGED_ERROR")
                .putExtra("extra_logged_error", error == null ? "unknow" : error.toString()));
    }

    /**
     * Returns the screen to the blank form. The username field is shown and focused, both fields
     * are cleared, and the welcome view and switch-account button are hidden.
     */
    private void resetAccountInput(){
        txtLoginTip.setVisibility(View.VISIBLE);
        layoutWelcome.setVisibility(View.GONE);

        edtUsername.setText("");
        edtUsername.setVisibility(View.VISIBLE);
        edtUsername.getEditText().requestFocus();

        edtPassword.setText("");
        btnSwitchAccount.setVisibility(View.GONE);
        // Clearing the flag changes the menu's register item and the value that buildTrackingData
        // reports.
        hasTargetAccount = false;
    }
    /**
     * Only one toast is shown: an empty username is reported before the password is checked.
     */
    private boolean validateInput(String username, String password) {
        if (StringUtils.isEmpty(username)) {
            ToastUtil.show(this, getString(R.string.drlogin_errorTipUsername));
            return false;
        }
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show(this, getString(R.string.drlogin_errorTipPassword));
            return false;
        }
        return true;
    }

    /**
     * Code 111 is forget-password and 112 is register. RESULT_OK from either passes RESULT_OK up
     * and closes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                //忘记密码流程返回成功
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if(requestCode == 112){
            if (resultCode == Activity.RESULT_OK) {
                //注册流程返回成功
                setResult(Activity.RESULT_OK);
                finish();
            }else if(resultCode == 1118){
                if(data != null) {
                    String phone = data.getStringExtra("result_extra_phone");
                    if(!TextUtils.isEmpty(phone)){
                        edtUsername.setText(phone);
                        txtLatestAccount.setText(phone);
                    }
                }
            }
        }else {
            // Any other request code goes to both the Weibo and QQ helpers. Each forward is
            // skipped when its helper was never created.
            thirdPartLoginHolder.forwardWeiboResult(requestCode, resultCode, data);
            thirdPartLoginHolder.forwardQqResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the loading view when the request input is "login", then lets the base handle the
     * result.
     */
    @Override
    public void onRequestResult(Object input, String operation, ContentWrapper<?> result) {
        if("login".equals(input)){
            hideLoading(true);
        }
        super.onRequestResult(input, operation, result);
    }

    /**
     * Reports only flags, never the text. "hasPhoneNumber" mirrors hasTargetAccount, and the other
     * two say whether each field has any input.
     */
    @Override
    public JSONObject buildTrackingData() throws JSONException{
        JSONObject extInfo = new JSONObject();
        extInfo.putOpt("hasPhoneNumber", hasTargetAccount);
        extInfo.putOpt("inputUsername", edtUsername.getText().length() > 0);
        extInfo.putOpt("inputPassword", edtPassword.getText().length() > 0);
        return extInfo;
    }

    /**
     * Every touch reaches the behavior helper before normal dispatch, whatever the result of that
     * dispatch. This feeds the provider that onCreate gave to Security.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        behaviorAnalysisHelper.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Holds the Weixin, Weibo and QQ buttons and lazily created helpers. It also acts as the
     * ThirdPartyLogin callback passed to those helpers.
     */
    class ThirdPartLoginHolder extends AutomaticViewHolder implements View.OnClickListener, ThirdPartyLogin {
        /**
         * Outer-activity reference, handed to the helpers and used to start the bind screen.
         */
        private LoginActivity loginActivity = LoginActivity.this;
        @Res
        private View btnWeixinLogin;
        @Res
        private View btnSinaLogin;
        @Res
        private View btnQqLogin;

        private QQLoginHelper qqLoginHelper;
        private WeiboLoginHelper weiboLoginHelper;
        private WeixinLoginHelper weixinLoginHelper;

        /**
         * Listeners are set on all three buttons, then each button is hidden when its own resource
         * flag is off.
         */
        ThirdPartLoginHolder(View rootView) {
            super(rootView);
            btnWeixinLogin.setOnClickListener(this);
            btnSinaLogin.setOnClickListener(this);
            btnQqLogin.setOnClickListener(this);
            if(!getResources().getBoolean(R.bool.drlogin_config_thirdparty_enable_qq)) {
                btnQqLogin.setVisibility(View.GONE);
            }
            if(!getResources().getBoolean(R.bool.drlogin_config_thirdparty_enable_weixin)) {
                btnWeixinLogin.setVisibility(View.GONE);
            }
            if(!getResources().getBoolean(R.bool.drlogin_config_thirdparty_enable_weibo)) {
                btnSinaLogin.setVisibility(View.GONE);
            }
        }

        /**
         * Each helper is created on first click and reused afterwards. The button is disabled and
         * re-enabled 1000 ms later, so a second tap within that window does nothing.
         */
        @Override
        public void onClick(View v) {
            if (v == btnWeixinLogin) {
                LoginActivity.this.trackClick("btnWeixinLogin");
                if (weixinLoginHelper == null) {
                    weixinLoginHelper = new WeixinLoginHelper(loginActivity, this);
                }
                btnWeixinLogin.setEnabled(false);
                btnWeixinLogin.postDelayed(this::resetWeixinButton, 1000);
                weixinLoginHelper.login();
            } else if (v == btnSinaLogin) {
                LoginActivity.this.trackClick("btnSinaLogin");
                if (weiboLoginHelper == null) {
                    weiboLoginHelper = new WeiboLoginHelper(loginActivity, this);
                }
                btnSinaLogin.setEnabled(false);
                btnSinaLogin.postDelayed(this::resetWeiboButton, 1000);
                weiboLoginHelper.login();
            } else if (v == btnQqLogin) {
                LoginActivity.this.trackClick("btnQqLogin");
                if (qqLoginHelper == null) {
                    qqLoginHelper = new QQLoginHelper(loginActivity, this);
                }
                btnQqLogin.setEnabled(false);
                btnQqLogin.postDelayed(this::resetQqButton, 1000);
                qqLoginHelper.login();
            }
        }

        /**
         * Posted through postDelayed by onClick to re-enable the button after the delay.
         */
        private void resetWeixinButton() {
            btnWeixinLogin.setEnabled(true);
        }

        private void resetWeiboButton() {
            btnSinaLogin.setEnabled(true);
        }

        private void resetQqButton() {
            btnQqLogin.setEnabled(true);
        }

        /**
         * A helper is still null if its button was never clicked. A result then reaches nothing.
         */
        private void forwardWeiboResult(int requestCode, int resultCode, Intent data) {
            if (weiboLoginHelper != null) {
                weiboLoginHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

        private void forwardQqResult(int requestCode, int resultCode, Intent data) {
            if (qqLoginHelper != null) {
                qqLoginHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Builds the request only when this screen started the Weixin login. It uses source
         * WELOGIN, the received code, the Weixin app id as openId and the last login id as
         * requestSource.
         */
        private void sendWeixinCode(String code) {
            if (weixinLoginHelper != null) {
                ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
                thirdPartyInfo.source("WELOGIN").code(code).openId(Account.Login.getInstance().getWeixinAppId()).requestSource(Account.Login.getInstance().getLastLoginId());
                this.loginWithThirdParty(thirdPartyInfo);
            }
        }

        /**
         * Shared entry point for all three providers. Success continues to the session step, and
         * failure goes to onThirdPartyLoginError with the same info object.
         */
        @Override
        public void loginWithThirdParty(ThirdPartyInfo thirdPartyInfo) {
            Disposable disposable = Account.Login.getAccountLoginService()
                    .thirdPartyLogin(LoginActivity.this, thirdPartyInfo)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onThirdPartyLoginSuccess, error -> onThirdPartyLoginError(thirdPartyInfo, error));
            addDisposable(disposable);
        }

        /**
         * Hides loading and then continues through the same session fetch as password login.
         */
        private  void onThirdPartyLoginSuccess(EmptyEntity dummy) throws Exception{
            hideLoading(true);
            checkSsoSecurity((EmptyEntity) null);
        }

        /**
         * Hides loading first. Only an ApiError with result lender_not_a_member and a LoginEntity
         * body leads to binding. Every other error shows a message, and unlike showError posts no
         * error event.
         */
        private  void onThirdPartyLoginError(ThirdPartyInfo thirdPartyInfo, Throwable error)throws Exception{
            hideLoading(true);
            /**
             * 第三方登录失败时，若服务端返回 lender_not_a_member，
             * 则携带第三方信息进入ThirdPartyBindActivity绑定账户
             */
            if(error instanceof ApiError) {
                ApiError apiError = (ApiError) error;
                ContentWrapper<?> wrapper = apiError.getContentWrapper();
                if (wrapper != null ) {
                    Log.info("jdoe", "test: thirdparty login err result: " + wrapper.getResult());
                    if ("lender_not_a_member".equals(wrapper.getResult())
                            && wrapper.getContent() instanceof LoginEntity){
                        LoginEntity loginEntity = (LoginEntity) wrapper.getContent();

                        // Copies the server's token, expiry, nickname and openId into the same
                        // info object, which the bind screen receives through the intent.
                        thirdPartyInfo.setAccessToken(loginEntity.getAccessToken())
                                .setExpiresIn(String.valueOf(loginEntity.getExpiresIn()))
                                .setNickName(loginEntity.getNickName())
                                .setOpenId(loginEntity.getOpenId());
                        //如果账户是第三方账户不存在，则进入ThirdPartyBindActivity
                        Intent bindIntent = new Intent(loginActivity, ThirdPartyBindActivity.class);
                        bindIntent.putExtra("idThirdpartyLogin", true);
                        bindIntent.putExtra("thirdpartyInfo", thirdPartyInfo);
                        loginActivity.startActivity(bindIntent);
                        //登陆成功...需要绑定第三方帐号到已有帐号
                        Log.info("jdoe", "thirdparty login success...need bind");
                        // This screen closes once the bind screen starts. The return skips the
                        // failure message below.
                        LoginActivity.this.finish();
                        return;
                    }
                }


                // Reached for an ApiError without a wrapper or with another result. It then falls
                // through to the failure message.
                Log.debug("jdoe", "test: third login error...", apiError.getResult().error());
            }

            //第三方登陆失败
            Log.info("jdoe", "thirdparty login failed...");
            // Shows the message through the activity's showErrorMessage. It does not go through
            // handleApiError.
            loginActivity.showErrorMessage(error);
        }

    }
}
