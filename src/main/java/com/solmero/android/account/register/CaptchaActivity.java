/*
 * Screen where the user enters a code sent to an account, for either sign-up or password reset.
 * onCreate reads the account, the flow flag and either the three Geetest strings or an image
 * captcha from the intent. After the entered code passes the service call, the same values are
 * forwarded to the password screen. Resending goes through onSend: when voice is enabled and this
 * is sign-up, a bottom menu offers SMS or voice. Each resend shows the Geetest challenge first
 * when the last server response set needCaptcha, and the shared flags pick which SmsCaptchaHelper
 * method is called.
 */
package com.solmero.android.account.register;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.internal.TrackingActivity;
import com.solmero.android.account.register.fragment.CaptchaBottomMenuDialogFragment;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.account.utils.GeetestHelper;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.annotation.Page;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.VerifyCodeButton;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

@Page(value = "SDK_Captcha")
public class CaptchaActivity extends TrackingActivity
        implements View.OnClickListener, TrackingDataBuilder, VerifyCodeButton.OnSendListener {
    @Res private MyEditText etCaptcha;
    @Res private TextView tvCaptchaHeaderSummary;
    @Res private VerifyCodeButton btnCaptcha;
    @Res private Button btnNextStep;
    /**
     * Set once from the intent; when true, verification, resends and the next screen all use the
     * reset flow.
     */
    private boolean isForgetPassword = false;
    /**
     * Decides whether requests and forwarded extras carry the three challenge strings or
     * imageCaptcha; onCreate reads only one of the two groups from the intent.
     */
    private boolean useGeetest;

    private String account;
    private String imageCaptcha;
    private String geetestSeccode;
    private String geetestValidate;
    private String geetestChallenge;
    private GeetestHelper geetestHelper;
    private SmsCaptchaHelper smsCaptchaHelper;

    /**
     * Holds only the latest request; each request replaces it and also passes it to addDisposable.
     */
    private Disposable subscription;
    /**
     * Created on first use in showVoiceMenu and reused afterwards, so its listener is set only
     * once.
     */
    private CaptchaBottomMenuDialogFragment bottomMenuFragment;


    /**
     * boolean needCaptcha：是否需要极验证
     */
    private boolean needCaptcha = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drregister_activity_captcha);
        AutomaticViewHolderUtil.bind(CaptchaActivity.this, findViewById(R.id.linearLayoutRoot));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }
        smsCaptchaHelper = new SmsCaptchaHelper(this);

        Intent intent = getIntent();
        useGeetest = intent.getBooleanExtra("extra_use_geetest", false);
        if (useGeetest) {
            geetestChallenge = intent.getStringExtra("extra_geetest_challenge");
            geetestValidate = intent.getStringExtra("extra_geetest_validate");
            geetestSeccode = intent.getStringExtra("extra_geetest_seccode");
        } else {
            imageCaptcha = intent.getStringExtra("extra_image_captcha");
        }

        account = intent.getStringExtra("extra_account");
        isForgetPassword = intent.getBooleanExtra("extra_is_forget_password", false);

        // Starts disabled; the watcher enables it whenever the field has text, e.g. typing one
        // digit enables it and deleting that digit disables it again.
        btnNextStep.setEnabled(false);
        btnNextStep.setOnClickListener(this);
        etCaptcha.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                btnNextStep.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        //短信验证码自动填充
        String smsCaptcha = intent.getStringExtra("extra_debug_sms_captcha");
        // The prefilled code from the intent is applied only in debug builds.
        if (AppContext.isDebug() && !TextUtils.isEmpty(smsCaptcha)) {
            etCaptcha.setText(smsCaptcha);
        }
        Utils.showSoftInput(etCaptcha);

        btnCaptcha.setOnSendListener(this);
        tvCaptchaHeaderSummary.setText(getString(R.string.drregister_captcha_already_send, account));
        // The countdown starts as soon as the screen opens, before any tap on the button.
        btnCaptcha.startCountDown();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper only exists after the first challenge was shown, so nothing is forwarded
        // before that.
        if (geetestHelper != null) {
            geetestHelper.handleConfigurationChanged();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the request code in navigateToPassword; when the password screen reports
        // success, this screen also returns RESULT_OK and closes.
        if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            trackClick("btnNextStep");

            final String captcha = etCaptcha.getText().toString();
            // Guards the empty case even though the button is disabled while the field is empty.
            if (TextUtils.isEmpty(captcha)) {
                ToastUtil.show(this, R.string.drregister_toast_illegal_captcha, Toast.LENGTH_LONG);
                return;
            }
            showLoading(false);

            // The entered code goes to the reset or register call depending on isForgetPassword;
            // success leads to onCaptchaVerified and failure to handleVerifyError.
            Flowable<EmptyEntity> flowable = isForgetPassword
                    ? Account.Register.getService().sendResetSms(this, account, captcha)
                    : Account.Register.getService().sendRegisterSms(this, account, captcha);

            subscription = flowable.subscribe(
                    empty -> CaptchaActivity.this.onCaptchaVerified(captcha, empty),
                    e -> CaptchaActivity.this.handleVerifyError(e));
            addDisposable(subscription);
        }
    }


    private void onCaptchaVerified(String captcha, EmptyEntity result) throws Exception {
        hideLoading(true);
        navigateToPassword(captcha);
    }

    private void handleVerifyError(Throwable e) throws Exception {
        // runOnUiThread moves the loading change and the toast onto the main thread, whatever
        // thread delivers the error.
        runOnUiThread(() -> showVerifyError(e));
    }

    private void showVerifyError(Throwable e) {
        hideLoading(true);
        ToastUtil.show(this, e.getMessage());
    }

    private void navigateToPassword(String captcha) {
        Intent intent;
        // Reset leads to ResetPasswordActivity and sign-up to CreatePasswordActivity; both are
        // started with request code 111.
        if (isForgetPassword) {
            intent = new Intent(this, ResetPasswordActivity.class);
        } else {
            intent = new Intent(this, CreatePasswordActivity.class);
            // A referral name from this screen's own intent is passed on only in the sign-up flow.
            String referralName = getIntent().getStringExtra("referralName");
            if (!TextUtils.isEmpty(referralName)) {
                intent.putExtra("referralName", referralName);
            }
        }
        intent.putExtra("extra_account", account)
                .putExtra("extra_use_geetest", useGeetest)
                .putExtra("extra_sms_captcha", captcha);
        // Forwards the same verification group that onCreate read, so the next screen receives
        // exactly one of the two groups.
        if (useGeetest) {
            intent.putExtra("extra_geetest_challenge", geetestChallenge)
                    .putExtra("extra_geetest_seccode", geetestSeccode)
                    .putExtra("extra_geetest_validate", geetestValidate);
        } else {
            intent.putExtra("extra_image_captcha", imageCaptcha);
        }
        startActivityForResult(intent, 111);
    }

    private void handleSmsResponse(SmsCaptchaEntity smsCaptchaEntity) {
        hideLoading(true);
        // needCaptcha follows the latest response, so the next resend uses it to decide whether a
        // challenge is shown first.
        needCaptcha=smsCaptchaEntity.isNeedCaptcha();
        // Fills the field only when the response is longer than 4 characters; e.g. a 6-character
        // value is filled in and a 4-character one is ignored.
        if (smsCaptchaEntity.getResponse() != null && smsCaptchaEntity.getResponse().length() > 4) {
            etCaptcha.setText(smsCaptchaEntity.getResponse());
        }
    }

    private void handleSmsError(Throwable throwable) {
        runOnUiThread(() -> showSmsError(throwable));
    }

    private void showSmsError(Throwable throwable) {
        hideLoading(true);
        ToastUtil.show(this, throwable instanceof ApiError ?
                ((ApiError) throwable).getMessage() :
                throwable.getMessage());
    }

    @Override
    public void onSend(final VerifyCodeButton button) {
        trackClick("btnCaptcha");
        Utils.hideSoftInput(etCaptcha);
        // The voice menu is used only when the resource flag is on and this is sign-up; reset
        // always goes straight to requestCaptcha.
        if (getResources().getBoolean(R.bool.drregister_config_enable_voice_captcha)
                && !isForgetPassword) {
            // Stops the button's countdown shortly after the tap, so it is not running while the
            // menu is open; requestCaptcha and requestVoiceCaptcha restart it when no challenge is
            // needed.
            button.postDelayed(()-> stopCountDown(button),10);
            showVoiceMenu();
        } else{
            requestCaptcha();
        }
    }

    // Stops the button's running countdown through its private fields
    private static void stopCountDown(VerifyCodeButton button){
        try {
            // Reads the button's Handler and countdown Runnable by field name, removes the pending
            // Runnable so no further tick runs, then resets the button; any failure here is only
            // printed.
            Field handlerField = button.getClass().getDeclaredField("handler");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(button);
            Field runnableField = button.getClass().getDeclaredField("countDownRunnable");
            runnableField.setAccessible(true);
            handler.removeCallbacks((Runnable) runnableField.get(button));
            button.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void finish() {
        super.finish();
        // Hides the keyboard both when the back arrow finishes the screen and when the password
        // screen's success closes it.
        Utils.hideSoftInput(etCaptcha);
    }

    private void showVoiceMenu() {
        if (bottomMenuFragment == null) {
            bottomMenuFragment = CaptchaBottomMenuDialogFragment.newInstance();
            bottomMenuFragment.setListener(new CaptchaBottomMenuDialogFragment.OnMenuItemClickListener() {
                @Override public void onSmsCaptchaSelected() {
                    requestCaptcha();
                }

                @Override public void onVoiceCaptchaSelected() {
                    requestVoiceCaptcha();
                }
            });
        }
        bottomMenuFragment.show(getSupportFragmentManager(), "bottomMenuDialog");
    }

    private void showGeetest(GeetestHelper.Callback callback) {
        // One helper is kept; later calls only swap the callback, so the result goes to whichever
        // path, SMS or voice, asked for it.
        if (geetestHelper == null) {
            // The helper receives a lambda that builds the challenge request through
            // buildGeetestRequest, not a request that has already been made.
            geetestHelper = new GeetestHelper(this, () -> buildGeetestRequest(), callback);
        } else {
            geetestHelper.setCallback(callback);
        }
        geetestHelper.show();
    }

    private Flowable buildGeetestRequest() {
        return Account.Register.getService().getRegisterGeeTest(CaptchaActivity.this);
    }

    /**
     * 依据服务器返回的needCaptcha来确定是否需要验证
     */
    private void requestCaptcha() {
        // With needCaptcha true nothing is sent until the challenge succeeds; onSuccess stores the
        // new strings that sendSmsCaptcha then reads, and a cancel leaves every field unchanged.
        if (needCaptcha) {
            showGeetest(new GeetestHelper.Callback() {
                @Override public void onSuccess(String challenge, String seccode, String validate) {
                    geetestChallenge = challenge;
                    geetestSeccode = seccode;
                    geetestValidate = validate;
                    sendSmsCaptcha();
                }

                @Override public void onInitResult(boolean success) {
                }

                @Override public void onCancel() {
                }
            });
        }else{
            //调整按钮为发送状态
            btnCaptcha.startCountDown();
            sendSmsCaptcha();
        }
    }

    private void requestVoiceCaptcha() {
        if (needCaptcha) {
            showGeetest(new GeetestHelper.Callback() {
                @Override public void onSuccess(String challenge, String seccode, String validate) {
                    geetestChallenge = challenge;
                    geetestSeccode = seccode;
                    geetestValidate = validate;
                    sendVoiceCaptcha();
                }

                @Override public void onInitResult(boolean success) {
                }

                @Override public void onCancel() {
                }
            });
        } else{
            //调整按钮为发送状态
            btnCaptcha.startCountDown();
            sendVoiceCaptcha();
        }
    }

    private void sendSmsCaptcha() {
        showLoading(false);
        // Without Geetest, needCaptcha is ignored and imageCaptcha is sent by type; with it,
        // needCaptcha picks the WithExtra methods. E.g. useGeetest true, needCaptcha false and
        // isForgetPassword true call resendCaptcha with the account and three strings.
        // imageCaptcha stays null whenever useGeetest is true.
        Flowable<SmsCaptchaEntity> flowable = useGeetest
                ? (needCaptcha
                    ? (isForgetPassword
                        ?smsCaptchaHelper.resendCaptchaWithExtra(account, geetestChallenge, geetestSeccode, geetestValidate, imageCaptcha)
                        :smsCaptchaHelper.sendCaptchaWithExtra(account, geetestChallenge, geetestSeccode, geetestValidate, imageCaptcha))
                    : (isForgetPassword
                        ?smsCaptchaHelper.resendCaptcha(account, geetestChallenge, geetestSeccode, geetestValidate)
                        :smsCaptchaHelper.sendCaptcha(account, geetestChallenge, geetestSeccode, geetestValidate)))
                : (isForgetPassword
                    ? smsCaptchaHelper.resendCaptchaByType(account, imageCaptcha)
                    : smsCaptchaHelper.sendCaptchaByType(account, imageCaptcha));

        subscription = flowable.subscribe(
                entity -> CaptchaActivity.this.handleSmsResponse(entity),
                e -> CaptchaActivity.this.handleSmsError(e));
        addDisposable(subscription);
    }

    private void sendVoiceCaptcha() {
        showLoading(false);
        // Same choice as sendSmsCaptcha but without the reset split, because this path is reached
        // only from the sign-up menu.
        Flowable<SmsCaptchaEntity> flowable = useGeetest
                ? (needCaptcha
                    ? smsCaptchaHelper.verifyCaptchaWithExtra(account, geetestChallenge, geetestSeccode, geetestValidate,imageCaptcha)
                    :smsCaptchaHelper.verifyCaptcha(account, geetestChallenge, geetestSeccode, geetestValidate))
                : smsCaptchaHelper.verifyCaptchaByType(account, imageCaptcha);

        subscription = flowable.subscribe(
                entity -> CaptchaActivity.this.onVoiceCaptchaSent(entity),
                e -> CaptchaActivity.this.handleSmsError(e));
        addDisposable(subscription);
    }

    private void onVoiceCaptchaSent(SmsCaptchaEntity entity) throws Exception {
        // Shows the voice-code toast with the account, then handles the entity like an SMS
        // response, including the needCaptcha update and autofill.
        ToastUtil.show(this, getString(R.string.drregister_toast_receive_voice_captcha, account));
        handleSmsResponse(entity);
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Records only whether a code was typed, never the code itself.
        jsonObject.putOpt("inputCaptcha", etCaptcha.getText().length() > 0);
        return jsonObject;
    }
}
