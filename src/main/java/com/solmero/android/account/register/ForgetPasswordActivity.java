/*
 * Runs the first step of a forgotten-password flow. The user enters a phone number, the screen
 * picks a captcha mode, and once a captcha passes it requests an SMS code and opens
 * CaptchaActivity with request code 111. On creation it calls the register service's
 * checkPhoneRegistered. A true result selects Geetest, while false or an error selects the image
 * captcha and reveals the captcha field. The next-step button checks the number, then retries the
 * mode lookup, shows Geetest, or sends the typed image captcha. A success result from
 * CaptchaActivity becomes this screen's result; leaving by home or back posts a cancel event on
 * the bus.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.internal.TrackingActivity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.account.utils.GeetestHelper;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.annotation.Page;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.keyboard2.KeyboardHelper;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.NetImageView;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

@Page(value = "SDK_ForgetPassword")
public class ForgetPasswordActivity extends TrackingActivity implements View.OnClickListener, TrackingDataBuilder {
    @Res
    private NetImageView ivImageCaptcha;
    @Res
    private MyEditText etAccount;
    @Res
    private MyEditText etCaptcha;
    @Res
    private Button btnNextStep;
    private SmsCaptchaHelper smsCaptchaHelper;
    /**
     * Stays null until the mode lookup answers, by result or by error, so onClick and onResume
     * test for null before using it.
     */
    private CaptchaMode captchaMode;
    private Activity activity;
    private KeyboardHelper keyboardHelper;
    /**
     * Created only in showImageCaptcha, so it is null while Geetest is the active mode.
     */
    private ImageCaptchaHelper imageCaptchaHelper;
    /**
     * Null unless startGeetest has run, hence the null check in onConfigurationChanged.
     */
    private GeetestHelper geetestHelper;
    /**
     * Holds the current mode lookup so a repeated lookup can dispose the earlier one first.
     */
    private Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drregister_activity_forget_password);
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.linearLayoutRoot));

        keyboardHelper = new KeyboardHelper(getWindow());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

        activity = this;
        smsCaptchaHelper = new SmsCaptchaHelper(this);

        etAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the account field has text; the number's format
                // is checked later, on click.
                btnNextStep.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        etAccount.requestFocus();
        btnNextStep.setOnClickListener(this);
        btnNextStep.setEnabled(false);
        // The captcha field stays hidden until image-captcha mode is chosen in showImageCaptcha.
        etCaptcha.setVisibility(View.GONE);
        subscribeRegisterState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // In image mode the picture is reloaded each time the screen resumes, for example on
        // return from CaptchaActivity.
        if (captchaMode != null && captchaMode.isImageCaptcha()) {
            imageCaptchaHelper.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (geetestHelper != null) {
            geetestHelper.handleConfigurationChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_FORGET_PASSWORD", null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_FORGET_PASSWORD");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SMS success paths start CaptchaActivity with 111, and a RESULT_OK from it is
        // forwarded to this screen's caller before closing.
        if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            trackClick("btnNextStep");
            String account = etAccount.getText().toString();
            // The empty check is needed because isDigitsOnly returns true for an empty string;
            // "13800000000" passes, "138 0000" fails on the space.
            if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account)) {
                ToastUtil.show(this, R.string.drregister_toast_illegal_phone, Toast.LENGTH_LONG);
                return;
            }
            keyboardHelper.hideKeyboard();
            if (captchaMode == null) {
                // The captcha mode is not known yet, ask for it again
                showLoading(false);
                // The lookup also disposes any earlier pending one, so repeated taps leave only
                // one running.
                subscribeRegisterState();
            } else if (captchaMode.isGeetest()) {
                // The Geetest result returns through the callback's onSuccess, which calls
                // requestGeetestCaptcha.
                geetestHelper.show();
            } else {
                String captcha = etCaptcha.getText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtil.show(this, R.string.drregister_toast_illegal_captcha, Toast.LENGTH_LONG);
                    return;
                }
                requestSmsCaptcha(account, captcha);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        keyboardHelper.hideKeyboard();
        Utils.hideSoftInput(etCaptcha);
    }

    private void subscribeRegisterState() {
        // Disposing first keeps an older lookup from answering after a newer one and resetting
        // captchaMode.
        Utils.disposeQuietly(disposable);
        disposable = Account.Register.getService().checkPhoneRegistered(this, true).subscribe(
            registered -> onRegisterResult(registered),
            throwable -> onRegisterError(throwable));
        addDisposable(disposable);
    }

    /**
     * A true answer selects Geetest and a false one the image captcha; loading is hidden in both
     * cases before the mode is built.
     */
    private void onRegisterResult(Boolean registered) throws Exception {
        hideLoading(true);
        captchaMode = new CaptchaMode();
        if (registered) {
            captchaMode.setGeetest();
            startGeetest();
        } else {
            captchaMode.setImageCaptcha();
            showImageCaptcha();
        }
    }

    // Falls back to the image captcha when the mode cannot be fetched
    private void onRegisterError(Throwable throwable) throws Exception {
        hideLoading(true);
        captchaMode = new CaptchaMode();
        captchaMode.setImageCaptcha();
        showImageCaptcha();
    }

    private void requestSmsCaptcha(final String account, final String imageCaptcha) {
        showLoading(false);
        addDisposable(smsCaptchaHelper.resendCaptchaByType(account, imageCaptcha)
            .subscribe(entity -> onSmsCaptchaSuccess(account, imageCaptcha, entity),
                throwable -> onSmsCaptchaError(throwable)));
    }

    private void onSmsCaptchaSuccess(String account, String imageCaptcha, SmsCaptchaEntity entity) throws Exception {
        hideLoading(true);
        // The extras carry the account, the typed image captcha, the entity response under the
        // debug key and the forget-password flag; 111 matches the check in onActivityResult.
        startActivityForResult(new Intent(activity, CaptchaActivity.class)
                .putExtra("extra_use_geetest", false)
                .putExtra("extra_account", account)
                .putExtra("extra_image_captcha", imageCaptcha)
                .putExtra("extra_debug_sms_captcha", entity.getResponse())
                .putExtra("extra_is_forget_password", true), 111
        );
    }

    private void onSmsCaptchaError(Throwable throwable) throws Exception {
        // runOnUiThread moves the toast and image refresh to the main thread, since the thread of
        // this error callback is not fixed here.
        runOnUiThread(() -> showRequestError(throwable));
    }

    private void showRequestError(Throwable throwable) {
        hideLoading(true);
        ToastUtil.show(activity, throwable.getMessage(), Toast.LENGTH_SHORT);
        // After a failed SMS request a new image is loaded, so the user must type a fresh captcha.
        imageCaptchaHelper.refresh();
    }

    private void startGeetest() {
        // The helper is given getRegisterFlowable for its setup request. A failed init switches
        // this screen to image captcha for good, a pass requests the SMS code, and a cancel only
        // shows a toast.
        geetestHelper = new GeetestHelper(activity, () -> getRegisterFlowable(), new GeetestHelper.Callback() {
            @Override
            public void onInitResult(boolean success) {
                if (!success) {
                    // captchaMode is changed in place, so later clicks take the image branch of
                    // onClick.
                    captchaMode.setImageCaptcha();
                    showImageCaptcha();
                }
            }

            @Override
            public void onSuccess(String challenge, String seccode, String validate) {
                requestGeetestCaptcha(challenge, seccode, validate);
            }

            @Override
            public void onCancel() {
                ToastUtil.show(getApplication(), R.string.drregister_toast_geetest_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    private Flowable getRegisterFlowable() {
        return Account.Register.getService().getRegisterGeeTest(this);
    }

    private void showImageCaptcha() {
        etCaptcha.setVisibility(View.VISIBLE);
        ivImageCaptcha.setOnClickListener(this::onImageCaptchaClick);
        // The captcha field is passed in so that debug builds can autofill it.
        imageCaptchaHelper = new ImageCaptchaHelper(activity, ivImageCaptcha, etCaptcha.getEditText());
        imageCaptchaHelper.refresh();
    }

    private void onImageCaptchaClick(View view) {
        trackClick("ivImageCaptcha");
        imageCaptchaHelper.refresh();
    }

    private void requestGeetestCaptcha(String challenge, String seccode, String validate) {
        showLoading(false);
        // The account is read from the field when Geetest succeeds, not when the button was
        // pressed.
        String account = etAccount.getText().toString();
        addDisposable(smsCaptchaHelper.resendCaptcha(account, challenge, seccode, validate)
            .subscribe(entity -> onGeetestSmsSuccess(account, challenge, seccode, validate, entity),
                throwable -> onGeetestSmsError(throwable)
            )
        );
    }

    private void onGeetestSmsSuccess(String account, String challenge, String seccode, String validate, SmsCaptchaEntity
            entity) throws Exception {
        hideLoading(true);
        // Same hand-off as the image path, but carrying the Geetest challenge, seccode and
        // validate values instead of an image captcha.
        startActivityForResult(
            new Intent(this, CaptchaActivity.class).putExtra("extra_use_geetest", true)
                .putExtra("extra_account", account)
                .putExtra("extra_debug_sms_captcha", entity.getResponse())
                .putExtra("extra_geetest_challenge", challenge)
                .putExtra("extra_geetest_seccode", seccode)
                .putExtra("extra_geetest_validate", validate).putExtra("extra_is_forget_password", true),
            111);
    }

    private void onGeetestSmsError(Throwable throwable) throws Exception {
        runOnUiThread(() -> showGeetestError(throwable));
    }

    private void showGeetestError(Throwable throwable) {
        // Unlike the image path, no captcha is reloaded here.
        hideLoading(true);
        ToastUtil.show(activity, throwable.getMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject jo = new JSONObject();
        // Tracking records only whether each field has text, never the text itself.
        jo.putOpt("inputAccount", etAccount.getText().length() > 0);
        jo.putOpt("inputCaptcha", etCaptcha.getText().length() > 0);
        return jo;
    }
}
