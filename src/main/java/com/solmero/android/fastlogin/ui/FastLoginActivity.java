/*
 * Runs a phone-number login that uses an SMS or voice captcha. onCreate binds the views, builds
 * the agreement link from FastLogin settings or string resources, and wires the listeners. Tapping
 * the captcha button checks the phone number, may let the user choose SMS or voice, starts the
 * button countdown and shows the GeetestHelper check. The success callback of that check reads the
 * shared captchaMode field to decide which captcha DefaultLoginService requests. A successful
 * login stores the JWT and user data in NetworkFactory, FastLogin and UserStatus, posts a
 * logged-in intent on OttoBus and finishes with RESULT_OK.
 */
package com.solmero.android.fastlogin.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.behavioranalysis.BehaviorAnalysisHelper;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ColorUtils;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.fastlogin.R;
import com.solmero.android.fastlogin.entity.JwtLoginEntity;
import com.solmero.android.fastlogin.entity.JwtTokenContent;
import com.solmero.android.fastlogin.entity.LoginSmsEntity;
import com.solmero.android.fastlogin.net.DefaultLoginService;
import com.solmero.android.fastlogin.router.RouterResponseHelper;
import com.solmero.android.fastlogin.ui.fragment.CaptchaBottomMenuDialogFragment;
import com.solmero.android.fastlogin.utils.GeetestHelper;
import com.solmero.android.fastlogin.utils.JwtTokenDecoder;
import com.solmero.android.fastlogin.utils.MyHomeAsUpDrawable;
import com.solmero.android.fastlogin.utils.SimpleTextWatcher;
import com.solmero.android.fastlogin.utils.SpannableUtils;
import com.solmero.android.fastlogin.utils.Utils;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.router.Router;
import com.solmero.android.security.DeviceFingerPrint;
import com.solmero.android.security.Security;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.CountDownButton;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;

public class FastLoginActivity extends BaseActivity {

  /**
   * Created lazily by showCaptchaMenu on the first tap and reused after that, so its listener is
   * attached only once.
   */
  private CaptchaBottomMenuDialogFragment captchaMenu;
  /**
   * Set just before every geetestHelper.show() call and read by the GeetestHelper success
   * callback. It stays null until the first captcha request, so the callback depends on that
   * order.
   */
  private CaptchaMode captchaMode;
  private GeetestHelper geetestHelper;
  private BehaviorAnalysisHelper behaviorHelper;

  @Res private MyEditText edtUsername;
  @Res private MyEditText edtCaptcha;
  @Res private CountDownButton btnSmsCaptcha;
  @Res private Button btnLogin;
  @Res private TextView tvServiceAgreement;
  @Res private TextView tvLoginWithAccount;

  private boolean accountLoginEnabled;
  private DefaultLoginService loginService;

  /**
   * Attached to both the phone field and the captcha field, so an edit in either one re-checks the
   * login button. For example, a valid phone with an empty captcha keeps the button disabled, and
   * typing one captcha character enables it.
   */
  private SimpleTextWatcher usernameWatcher = new SimpleTextWatcher() {
    @Override
    public void afterTextChanged(Editable inputText) {
      // Both fields are read here instead of using inputText, because inputText belongs only to
      // whichever field changed.
      final String username = edtUsername.getEditText().getEditableText().toString();
      final String captcha = edtCaptcha.getEditText().getText().toString();
      btnLogin.setEnabled(Utils.isValidPhone(username) && !TextUtils.isEmpty(captcha));
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.drfastlogin_activity_allinone);
    // Must run before any @Res field is used below.
    AutomaticViewHolderUtil.bind(this, findViewById(android.R.id.content));

    // The action bar can be absent, depending on the theme, so every call on it is guarded.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(new MyHomeAsUpDrawable(this));
      // The OR keeps the existing display options and adds home-as-up on top of them.
      getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_HOME_AS_UP);
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.drFastLoginBg)));
      getSupportActionBar().setElevation(0f);
    }

    String loginSecretUrl;
    // TextUtils.isEmpty treats null as empty, so a missing or blank FastLogin value falls back to
    // the resource URL. The same rule applies to the link text below.
    if(TextUtils.isEmpty(FastLogin.getLoginSecret())){
      loginSecretUrl = getString(R.string.drfastlogin_login_agreement_url);
    }else{
      loginSecretUrl = FastLogin.getLoginSecret();
    }

    String agreementText;
    if(TextUtils.isEmpty(FastLogin.getLoginKey())){
      agreementText = getString(R.string.drfastlogin_login_agreement);
    }else{
      agreementText = FastLogin.getLoginKey();
    }

    // The formatted string combines the URL, the link text and the primary color, and
    // SpannableUtils.toSpanned turns it into styled text.
    String agreementDesc = getString(R.string.drfastlogin_login_service_agreement,
        loginSecretUrl,
        agreementText,
        ColorUtils.getColorString(this, R.color.drPrimary, true));
    tvServiceAgreement.setText(SpannableUtils.toSpanned(agreementDesc));
    // The listener covers the whole TextView, so a tap anywhere on it opens the agreement page
    // with the resolved URL and title.
    tvServiceAgreement.setOnClickListener(view -> openAgreementPage(loginSecretUrl, agreementText, view));

    edtUsername.addTextChangedListener(usernameWatcher);
    edtCaptcha.addTextChangedListener(usernameWatcher);

    // startCountDown runs before the captcha request is sent, so the countdown continues even if
    // that request later fails.
    btnSmsCaptcha.setDuration(60 * 1000);
    btnSmsCaptcha.setOnClickListener(this::onSmsCaptchaClick);

    btnLogin.setOnClickListener(this::onLoginClick);

    accountLoginEnabled = getResources().getBoolean(R.bool.drfastlogin_config_enable_account_login);
    tvLoginWithAccount.setVisibility(accountLoginEnabled? View.VISIBLE : View.GONE);
    // The listener is always set, but the view is GONE when the resource flag disables account
    // login.
    tvLoginWithAccount.setOnClickListener(this::openAccountLogin);

    geetestHelper = new GeetestHelper(this, new GeetestHelper.SimpleCallback() {
      @Override
      public void onSuccess(String challenge, String validate, String seccode) {
        // Any mode other than SMS, including voice, takes the voice branch.
        if (captchaMode.isSmsMode()) {
          requestSmsCaptcha(challenge, validate, seccode);
        } else {
          requestVoiceCaptcha(challenge, validate, seccode);
        }
      }
    });

    loginService = new DefaultLoginService(this);

    // Called once per activity creation, before any login request can be made.
    DeviceFingerPrint.collectFingerPrint(this);

    behaviorHelper = new BehaviorAnalysisHelper(this, ContextUtils.getAppContext());
    // Registers the helper's provider with Security. dispatchTouchEvent feeds this helper every
    // touch.
    Security.setBehaviorProvider(behaviorHelper.getProvider());
  }

  private void openAgreementPage(String loginSecretUrl, String agreementText, View view) {
    WebControllerActivity.openPage(this, loginSecretUrl, agreementText);
  }

  private void onSmsCaptchaClick(View view) {
    String username = edtUsername.getEditText().getEditableText().toString();
    // An invalid phone number shows a toast and returns before the countdown starts or any captcha
    // request is made.
    if (!Utils.isValidPhone(username)) {
      ToastUtil.show(this, R.string.drfastlogin_toast_illegal_phone, 0);
      return;
    }

    // When voice captcha is enabled the user chooses through the menu; otherwise SMS is chosen
    // directly.
    boolean isEnableVoiceCaptcha = getResources().getBoolean(R.bool.drfastlogin_config_enable_voice_captcha);
    if (isEnableVoiceCaptcha) {
      showCaptchaMenu();
    } else {
      this.captchaMode = CaptchaMode.of(CaptchaMode.MODE_SMS);
      btnSmsCaptcha.startCountDown();

      geetestHelper.show();
      // GrowingIO tracking hooks for the show() call
      boolean tracked = false;
      // Each hook runs only when VdsAgent.isRightClass reports a match for its type. The checks go
      // in the order Toast, PopupMenu, Dialog, TimePickerDialog, and the tracked flag lets at most
      // one of them fire.
      if (VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show", "()V",
          "android/widget/Toast")) {
        VdsAgent.showToast((Toast) (Object) geetestHelper);
        tracked = true;
      }
      if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show", "()V",
          "android/widget/PopupMenu")) {
        VdsAgent.showPopupMenu((PopupMenu) (Object) geetestHelper);
        tracked = true;
      }
      if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show", "()V",
          "android/app/Dialog")) {
        VdsAgent.showDialog((Dialog) (Object) geetestHelper);
        tracked = true;
      }
      if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show", "()V",
          "android/app/TimePickerDialog")) {
        VdsAgent.showDialog((TimePickerDialog) (Object) geetestHelper);
      }
    }
  }

  private void onLoginClick(View view) {
    login();
  }

  private void openAccountLogin(View view) {
    try {
      // Any failure to open the account login URI is printed and ignored, and the activity
      // finishes either way.
      Router.openUri(this, "drm-sdk://account.drm/login");
    } catch (Exception e) {
      e.printStackTrace();
    }
    finish();
  }

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    // Every touch goes to behaviorHelper before normal dispatch.
    behaviorHelper.onTouchEvent(event);
    return super.dispatchTouchEvent(event);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Both helpers are released after the superclass teardown.
    behaviorHelper.release();
    geetestHelper.release();
  }

  private void showCaptchaMenu() {
    if (captchaMenu == null) {
      captchaMenu = CaptchaBottomMenuDialogFragment.newInstance();
      captchaMenu.setOnMenuItemClickListener(new CaptchaBottomMenuDialogFragment.OnMenuItemClickListener() {
        // Same steps as the direct SMS path in onSmsCaptchaClick: the mode is set before the check
        // is shown.
        @Override public void onSmsCaptchaClick() {
          captchaMode = CaptchaMode.of(CaptchaMode.MODE_SMS);
          btnSmsCaptcha.startCountDown();

          geetestHelper.show();
          // GrowingIO tracking hooks for the show() call
          boolean tracked = false;
          if (VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show", "()V",
              "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) geetestHelper);
            tracked = true;
          }
          if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show",
              "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) geetestHelper);
            tracked = true;
          }
          if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show",
              "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) geetestHelper);
            tracked = true;
          }
          if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show",
              "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) geetestHelper);
          }
        }

        // Voice requests use the same countdown button as SMS, so both kinds share one cooldown.
        @Override public void onVoiceCaptchaClick() {
          captchaMode = CaptchaMode.of(CaptchaMode.MODE_VOICE);
          btnSmsCaptcha.startCountDown();

          geetestHelper.show();
          // GrowingIO tracking hooks for the show() call
          boolean tracked = false;
          if (VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show", "()V",
              "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) geetestHelper);
            tracked = true;
          }
          if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show",
              "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) geetestHelper);
            tracked = true;
          }
          if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show",
              "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) geetestHelper);
            tracked = true;
          }
          if (!tracked && VdsAgent.isRightClass("com/solmero/android/fastlogin/utils/GeetestHelper", "show",
              "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) geetestHelper);
          }
        }
      });
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // The tag is passed both to the fragment manager and to the tracking hook below.
    captchaMenu.show(fragmentManager, "bottomMenuDialog");
    // GrowingIO tracking hook for the dialog fragment
    if (VdsAgent.isRightClass("com/solmero/android/fastlogin/ui/fragment/CaptchaBottomMenuDialogFragment", "show",
        "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
        "android/support/v4/app/DialogFragment")) {
      VdsAgent.showDialogFragment(captchaMenu, fragmentManager, "bottomMenuDialog");
    }
  }

  private void requestSmsCaptcha(String challenge, String validate, String seccode) {
    // The phone number is read again when the check succeeds, so an edit made after tapping the
    // button is the number that gets sent.
    String username = edtUsername.getEditText().getEditableText().toString();
    // The subscription is handed to addDisposable. The success and error handlers run when the
    // request completes.
    addDisposable(loginService.sendSmsCaptcha(username, challenge, validate, seccode)
        .subscribe(loginSmsEntity -> onSmsCaptchaSuccess(loginSmsEntity), e -> onSmsCaptchaError(e)));
  }

  private void onSmsCaptchaSuccess(LoginSmsEntity entity) throws Exception {
    if (AppContext.isDebug()) {
      // Only debug builds copy the returned result into the captcha field. That edit fires
      // usernameWatcher and can enable the login button.
      edtCaptcha.setText(entity.getResult());
    }
  }

  private void onSmsCaptchaError(Throwable e) throws Exception {
    ToastUtil.show(this, e.getMessage());
  }

  private void requestVoiceCaptcha(String challenge, String validate, String seccode) {
    // The username is captured here so that the success toast names the same number the request
    // used.
    String username = edtUsername.getEditText().getEditableText().toString();
    addDisposable(loginService.sendVoiceCaptcha(username, challenge, validate, seccode)
        .subscribe(loginSmsEntity -> onVoiceCaptchaSuccess(username, loginSmsEntity), e -> onVoiceCaptchaError(e)));
  }

  private void onVoiceCaptchaSuccess(String username, LoginSmsEntity entity) throws Exception {
    if (AppContext.isDebug()) {
      edtCaptcha.setText(entity.getResult());
    }
    ToastUtil.show(this, getString(R.string.drfastlogin_toast_receive_voice_captcha, username));
  }

  private void onVoiceCaptchaError(Throwable e) throws Exception {
    ToastUtil.show(this, e.getMessage());
  }

  private void login() {
    // The button is disabled so a second tap cannot start another login while one is pending. Both
    // outcomes re-enable it.
    showLoading(false);
    btnLogin.setEnabled(false);

    final String username = edtUsername.getEditText().getEditableText().toString();
    final String captcha = edtCaptcha.getEditText().getEditableText().toString();
    addDisposable(loginService.loginWithSms(username, captcha)
        .subscribe(entity -> onLoginSuccess(username, entity), e -> onLoginError(e)));
  }

  private void onLoginSuccess(String username, JwtLoginEntity entity) throws Exception {
    hideLoading(true);
    btnLogin.setEnabled(true);

    // The Authorization header is added before the user state changes, so requests made after this
    // point carry the JWT.
    NetworkFactory.addHeader("Authorization", entity.getAuthenticationJwt());
    FastLogin.saveLastToken(entity.getAuthenticationJwt());
    UserStatus.setReady(true);
    UserStatus.setToken(entity.getAccessToken());
    UserStatus.setSessionKey(entity.getAuthenticationJwt());

    // If decoding fails or the AID is empty, no User is stored, but the tokens above are kept.
    JwtTokenContent jwtTokenContent = JwtTokenDecoder.decode(entity.getAuthenticationJwt());
    if (jwtTokenContent != null && !TextUtils.isEmpty(jwtTokenContent.getAID())) {
      User user = new User();
      user.setAid(jwtTokenContent.getAID());
      user.setPhone(username);
      UserStatus.setUser(user);
    }

    // The last login id is saved only when the username is non-empty.
    if (!TextUtils.isEmpty(username)) {
      UserStatus.getUserPreferences().edit().putString("userLastLoginId", username).apply();
    }

    /*发送登录广播*/
    OttoBus.post(RouterResponseHelper.createFastLoginIntent()
        .putExtra("extra_send_from", "fastLogin")
        .putExtra("extra_login_id", username)
    );

    // The result is set before finish so the caller receives RESULT_OK.
    setResult(RESULT_OK);
    finish();
  }

  private void onLoginError(Throwable e) throws Exception {
    // Undoes the loading state and the button lock that login() applied, so the user can retry.
    hideLoading(true);
    btnLogin.setEnabled(true);

    ToastUtil.show(this, e.getMessage());
  }

  /**
   * Wraps the chosen captcha kind in an int. Only isSmsMode is exposed, so every non-SMS value is
   * treated as voice by the GeetestHelper callback.
   */
  static class CaptchaMode {

    private static final int MODE_SMS = 1;
    private static final int MODE_VOICE = 2;

    private int mode;

    public static CaptchaMode of(int mode) {
      return new CaptchaMode(mode);
    }

    private CaptchaMode(int mode) {
      this.mode = mode;
    }

    public boolean isSmsMode() {
      return mode == MODE_SMS;
    }
  }
}
