/*
 * Runs the phone-number registration screen. It checks the number, asks the register service
 * whether to use geetest or an image captcha, requests an SMS captcha, then opens CaptchaActivity.
 * onCreate binds the views and starts the captcha-mode check. The resulting captchaMode field then
 * steers onClick down the geetest path or the image-captcha path, and both end in a
 * CaptchaActivity launch with request code 111. SMS request errors go through showRegisterError,
 * which shows an already-registered dialog when the server code matches a configured value and a
 * toast otherwise. Banners load only when a boolean resource enables them, and their auto-scroll
 * follows onResume and onPause.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.internal.TrackingActivity;
import com.solmero.android.account.register.adapter.BannerAdapter;
import com.solmero.android.account.register.net.BannerRequest;
import com.solmero.android.account.register.net.entity.BannerListEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.account.utils.BannerSwitchHelper;
import com.solmero.android.account.utils.FloatingPhoneNumberHelper;
import com.solmero.android.account.utils.GeetestHelper;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.annotation.Page;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ColorUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.keyboard2.KeyboardHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.NetImageView;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.viewpagerindicator.CirclePageIndicator;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register page. Shows geetest if the register service enables it, otherwise an image captcha.
 */
@Page(value = "SDK_Register")
public class RegisterActivity extends TrackingActivity implements View.OnClickListener, TrackingDataBuilder {

    /**
     * Used to hide the soft keyboard.
     */
    private KeyboardHelper keyboardHelper;

    @Res
    private Button btnRegister;

    @Res
    private MyEditText etAccount;

    @Res
    private MyEditText etCaptcha;

    @Res
    private NetImageView ivImageCaptcha;

    @Res
    private FrameLayout vpContainer;

    @Res
    private ViewPager vpBanner;

    @Res
    private CirclePageIndicator vpIndicator;

    @Res
    private TextView tvRegisterHeader;

    @Res
    private TextView tvRegisterSummary;

    @Res
    private TextView tvRegisterService;

    @Res
    private TextView tvAlreadyHaveAccount;

    /**
     * Sends the SMS captcha on both paths: with the typed image captcha, or with the three geetest
     * result values.
     */
    private SmsCaptchaHelper smsCaptchaHelper;

    /**
     * Null until the captcha check reports geetest; only the geetest branches of onClick,
     * onConfigurationChanged and the SMS success path use it.
     */
    private GeetestHelper geetestHelper;

    private Activity hostActivity;

    /**
     * Null while the captcha check has not yet succeeded, and onClick treats null as "unknown, ask
     * again". Once set, it selects either the geetest flow or the image-captcha flow.
     */
    private CaptchaMode captchaMode;

    /**
     * Holds the latest captcha-check subscription. requestCaptcha disposes it before starting
     * another, so only the newest check can set captchaMode.
     */
    private Disposable registerDisposable;

    /**
     * Handle the user's clicking for the captcha image.
     */
    private ImageCaptchaHelper imageCaptchaHelper;

    /**
     * Link text for the service agreement. It is Account.Register.getClientId() when that is
     * non-empty, otherwise a string resource.
     */
    private String agreementText;

    /**
     * Agreement page URL. It is Account.Register.getClientSecret() when that is non-empty,
     * otherwise a string resource. It is used both in the HTML label and when the label is
     * clicked.
     */
    private String agreementUrl;

    private String appName;

    /**
     * If false, hide the login menu item.
     */
    private boolean showLoginOption = true;

    /**
     * Changes what the positive button of the already-registered dialog does. When true, the phone
     * number goes back to the caller with result code 1118 instead of opening the login page.
     */
    private boolean fromLogin;

    /**
     * Help to manage the banner switching.
     */
    private BannerSwitchHelper bannerSwitchHelper;

    /**
     * Its popup takes priority on back press and is closed in finish.
     */
    private FloatingPhoneNumberHelper phoneNumberHelper;

    /**
     * Banner fields are created only when the banner resource flag is true; otherwise they stay
     * null and every banner call is skipped.
     */
    private BannerRequest bannerRequest;

    private BannerAdapter bannerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because the binder looks up flRoot in it.
        setContentView(R.layout.drregister_activity_register);
        // Inject views
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.flRoot));

        keyboardHelper = new KeyboardHelper(getWindow());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

        hostActivity = this;

        // Defaults to true, so the login menu item shows unless the caller turns it off.
        showLoginOption = getIntent().getBooleanExtra("extra_show_login_option", true);

        fromLogin = getIntent().getBooleanExtra("extra_from_login", false);

        //The app's name is the configurable one.
        appName = getString(R.string.drregister_appName);

        // Get configurable params.
        agreementText = TextUtils.isEmpty(Account.Register.getClientId()) ?
                getString(R.string.drregister_agreement) : Account.Register.getClientId();
        // Like agreementText, an empty or null value from Account.Register falls back to the
        // string resource.
        agreementUrl = TextUtils.isEmpty(Account.Register.getClientSecret()) ?
                getString(R.string.drregister_agreementUrl) : Account.Register.getClientSecret();

        smsCaptchaHelper = new SmsCaptchaHelper(this);

        // Hide the image captcha until the captcha mode is known.
        etCaptcha.setVisibility(View.GONE);

        // Detect whether to use geetest or not.
        requestCaptcha(false);

        // Register initial state.
        btnRegister.setEnabled(false);
        btnRegister.setOnClickListener(this);

        etAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The pattern needs "1" followed by exactly ten digits. An 11-digit string
                // starting with 1 enables the button; ten digits, twelve digits or a leading 2
                // disable it.
                btnRegister.setEnabled(
                        !TextUtils.isEmpty(s.toString()) && Pattern.matches("^(1)\\d{10}$", s.toString()));
            }
        });
        etAccount.requestFocus();

        // Reference the FloatingPhoneNumberHelper
        phoneNumberHelper = new FloatingPhoneNumberHelper(etAccount.getEditText());

        tvRegisterHeader.setText(getString(R.string.drregister_welcome, appName));
        tvRegisterSummary.setText(getString(R.string.drregister_welcome_summary, appName));

        // Format arguments are the URL, the link text and the primary color as a string. The HTML
        // result is rendered with an underlined link.
        String agreementHtml = getString(R.string.drregister_service_agreement, agreementUrl,
                agreementText, ColorUtils.getColorString(this, R.color.drPrimary, true));
        tvRegisterService.setText(Utils.fromHtmlWithUnderline(agreementHtml));
        tvRegisterService.setOnClickListener(v -> onRegisterServiceClick(v));

        // Detect whether to show the banner or not.
        if (getResources().getBoolean(R.bool.drregister_config_enable_banner)) {
            // The container is shown only in this branch, so with banners disabled the pager area
            // stays as laid out.
            vpContainer.setVisibility(View.VISIBLE);
            // Init adapter for view pager.
            bannerRequest = NetworkFactory.getRetrofit().create(BannerRequest.class);
            // Starts with a null banner list; onBannersLoaded fills it once the request returns.
            bannerAdapter = new BannerAdapter(getSupportFragmentManager(), null);
            vpBanner.setAdapter(bannerAdapter);
            vpIndicator.setViewPager(vpBanner);
            bannerSwitchHelper = new BannerSwitchHelper(vpBanner, bannerAdapter);

            // Load the banners
            loadBanners();
        }

        // Hands the phone field to DRAnalytics.ignoreView.
        DRAnalytics.getInstance().ignoreView(etAccount);
    }

    private void onRegisterServiceClick(View v) {
        trackClick("tvRegisterService");

        WebControllerActivity.openPage(this, agreementUrl, agreementText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the image captcha when returning to this page.
        if (captchaMode != null && captchaMode.isImageCaptcha()) {
            imageCaptchaHelper.refresh();
        }
        // Resume the banner auto scrolling.
        if (bannerSwitchHelper != null) {
            bannerSwitchHelper.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerSwitchHelper != null) {
            bannerSwitchHelper.stopAutoScroll();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both CaptchaActivity (111) and the login page (112) finishing with RESULT_OK end
        // registration with RESULT_OK. Any other result, and request code 0 from the
        // already-registered dialog, leaves the page open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 112) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drregister_menu_login, menu);
        menu.findItem(R.id.action_login).setVisible(showLoginOption);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_login) {
            trackClick("action_login");

            // Opens login with its own register option turned off, so the user cannot bounce back
            // to a second register page. It uses request code 112.
            startActivityForResult(new Intent("com.solmero.android.account.ACTION_LOGIN").setPackage(getPackageName())
                    .putExtra("extra_show_register_option", false), 112);
            return true;
        } else if (id == android.R.id.home) {
            trackClick("home");

            // Posts the same cancel event as a plain back press, so listeners see one signal for
            // both ways out.
            OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_REGISTER", null);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first only closes the phone-number popup; a second back posts the cancel event and
        // leaves.
        if (phoneNumberHelper.isPopupShowing()) {
            phoneNumberHelper.hidePopup();
        } else {
            OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_REGISTER", null);
            super.onBackPressed();
        }
    }

    /**
     * Call the geetest captcha API to detect whether to use the geetest controller or not.
     *
     * @param autoGeetest whether to use the geetest helper automatically.
     */
    private void requestCaptcha(final boolean autoGeetest) {
        // Drops any in-flight check so an older response cannot overwrite captchaMode after a
        // newer one.
        Utils.disposeQuietly(registerDisposable);

        // The Boolean emitted by checkPhoneRegistered is read as "geetest enabled". Success and
        // failure go to onRequestResult and onRequestError.
        registerDisposable = Account.Register.getService()
                .checkPhoneRegistered(this, false).subscribe(geetestDetectable ->
                        onRequestResult(autoGeetest, geetestDetectable), throwable ->
                        onRequestError(throwable));
        addDisposable(registerDisposable);
    }

    private void onRequestResult(boolean autoGeetest, Boolean geetestDetectable) throws Exception {
        // Show regular page.
        hideLoading(true);

        captchaMode = new CaptchaMode();
        // false selects the image captcha and true selects geetest. A fresh CaptchaMode is built
        // each time, so a repeat check fully replaces the old mode.
        if (!geetestDetectable) {
            // Display image captcha.
            captchaMode.setImageCaptcha();
            showImageCaptcha();
        } else {
            captchaMode.setGeetest();
            createGeetestHelper();
            // autoGeetest is true only on the onClick retry, so the user's tap continues straight
            // into geetest. In image mode the tap does not continue; the user must type the
            // captcha and tap again.
            if (autoGeetest) {
                // Display geetest page.
                geetestHelper.show();
            }
        }
    }

    private void onRequestError(Throwable throwable) throws Exception {
        // Show regular page.
        hideLoading(true);
        // captchaMode stays null here, so the next register tap retries the check.
        showError(throwable);
    }

    @Override
    public void onClick(View v) {
        if (v == btnRegister) {
            trackClick("btnRegister");

            final String account = etAccount.getText().toString();
            // The text watcher has already limited the button to numbers matching the pattern;
            // this digits-only check guards the click itself.
            if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account)) {
                ToastUtil.show(this, R.string.drregister_toast_illegal_phone, new Object[]{0});
                return;
            }

            // Hide soft key board first.
            keyboardHelper.hideKeyboard();

            // Null means the first check is still pending or failed. A loading state is shown and
            // the check repeats with autoGeetest, so a geetest result opens right away.
            if (captchaMode == null) {
                showLoading(false);
                requestCaptcha(true);
            } else if (captchaMode.isGeetest()) {
                geetestHelper.show();
            } else if (captchaMode.isImageCaptcha()) {
                final String imageCaptcha = etCaptcha.getText().toString();
                // An empty image captcha only shows a toast; no request is sent.
                if (TextUtils.isEmpty(imageCaptcha)) {
                    ToastUtil.show(hostActivity, R.string.drregister_toast_illegal_captcha, new Object[]{0});
                } else {
                    requestSmsCaptcha(imageCaptcha);
                }
            }
        }
    }

    private void createGeetestHelper() {
        // The flowable is passed as a supplier, so the helper fetches the geetest register
        // parameters itself when it needs them. Init failure shows a network error, success
        // requests the SMS captcha, and cancel shows a toast.
        geetestHelper = new GeetestHelper(hostActivity, () -> createGeetestFlowable(),
                new GeetestHelper.Callback() {
                    @Override
                    public void onInitResult(boolean succeed) {
                        if (!succeed) {
                            showError(new Throwable(getString(R.string.drNetwork_error_networkError)));
                        }
                    }

                    @Override
                    public void onSuccess(String challenge, String random, String validate) {
                        requestSmsCaptchaWithGeetest(challenge, random, validate);
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.show(getApplication(), R.string.drregister_toast_geetest_failed, new Object[]{0});
                    }
                });
    }

    private Flowable createGeetestFlowable() {
        // Used only through the supplier given to GeetestHelper.
        return Account.Register.getService().getRegisterGeeTest(this);
    }

    private void showImageCaptcha() {
        etCaptcha.setVisibility(View.VISIBLE);
        // The listener and helper are created on each call, and each call also loads an image
        // right away.
        ivImageCaptcha.setOnClickListener(v -> onImageCaptchaClick(v));
        imageCaptchaHelper = new ImageCaptchaHelper(hostActivity, ivImageCaptcha);
        imageCaptchaHelper.refresh();
    }

    private void onImageCaptchaClick(View v) {
        trackClick("ivImageCaptcha");

        imageCaptchaHelper.refresh();
    }

    private void requestSmsCaptcha(String imageCaptcha) {
        showLoading(false);
        final String account = etAccount.getText().toString();

        // On success the SMS entity is passed to CaptchaActivity. On error the handler moves to
        // the UI thread before touching views.
        addDisposable(smsCaptchaHelper.sendCaptchaByType(account, imageCaptcha)
                .subscribe(smsCaptchaEntity -> openCaptchaActivity(account, imageCaptcha, smsCaptchaEntity),
                        error -> postCaptchaError(error)));
    }

    private void openCaptchaActivity(String account, String imageCaptcha,
                                     SmsCaptchaEntity smsCaptchaEntity) throws Exception {
        hideLoading(true);
        // extra_use_geetest is false here, and the typed image captcha goes along with the SMS
        // debug response from the entity.
        Intent intent = new Intent(this, CaptchaActivity.class)
                .putExtra("extra_account", account)
                .putExtra("extra_use_geetest", false)
                .putExtra("extra_debug_sms_captcha", smsCaptchaEntity.getResponse())
                .putExtra("extra_image_captcha", imageCaptcha);
        // The referral name is forwarded only when the caller supplied a non-empty one.
        String refName = getIntent().getStringExtra("referralName");
        if (!TextUtils.isEmpty(refName)) {
            intent.putExtra("referralName", refName);
        }
        startActivityForResult(intent, 111);
    }

    private void postCaptchaError(Throwable error) throws Exception {
        // The error callback may not run on the main thread, so loading and toast changes are
        // posted to the UI thread.
        runOnUiThread(() -> handleCaptchaError(error));
    }

    private void handleCaptchaError(Throwable error) {
        hideLoading(true);
        showRegisterError(error);
    }

    private void requestSmsCaptchaWithGeetest(String challenge, String random, String validate) {
        showLoading(false);
        final String account = etAccount.getText().toString();

        addDisposable(smsCaptchaHelper.sendCaptcha(account, challenge, random, validate)
                .subscribe(smsCaptchaEntity ->
                                openGeetestCaptchaActivity(account, challenge, random, validate, smsCaptchaEntity),
                        error -> postGeetestError(error)));
    }

    private void openGeetestCaptchaActivity(String account, String challenge, String random,
                                            String validate, SmsCaptchaEntity smsCaptchaEntity) throws Exception {
        hideLoading(true);
        // The geetest helper is released before leaving, since a successful SMS request ends its
        // use on this page.
        geetestHelper.release();
        // The geetest result travels in three extras; note that the value called random is stored
        // under the seccode key.
        Intent intent = new Intent(this, CaptchaActivity.class)
                .putExtra("extra_use_geetest", true)
                .putExtra("extra_account", account)
                .putExtra("extra_debug_sms_captcha", smsCaptchaEntity.getResponse())
                .putExtra("extra_geetest_challenge", challenge)
                .putExtra("extra_geetest_seccode", random)
                .putExtra("extra_geetest_validate", validate);
        String refName = getIntent().getStringExtra("referralName");
        if (!TextUtils.isEmpty(refName)) {
            intent.putExtra("referralName", refName);
        }
        startActivityForResult(intent, 111);
    }

    private void postGeetestError(Throwable error) throws Exception {
        // Posted to the UI thread for the same reason as postCaptchaError.
        runOnUiThread(() -> handleGeetestError(error));
    }

    private void handleGeetestError(Throwable error) {
        hideLoading(true);
        showRegisterError(error);
    }

    private void showRegisterError(Throwable throwable) {
        final String errorCodeAlreadyRegistered = getString(R.string.drregister_config_error_code_already_register);
        String msg;
        // Stays empty unless an ApiError carries a content wrapper. Non-API errors therefore
        // always end as a toast with the throwable's message.
        String code = "";

        if (throwable instanceof ApiError) {
            ApiError apiError = (ApiError) throwable;
            msg = apiError.getMessage();
            if (apiError.getContentWrapper() != null) {
                code = apiError.getContentWrapper().getCode();
            }
        } else {
            code = "";
            msg = throwable.getMessage();
        }

        // The code is compared with a configured resource. If the server returns exactly that
        // code, the dialog is shown; any other code, or none, gives a short toast.
        if (!TextUtils.isEmpty(code) && code.equals(errorCodeAlreadyRegistered)) {
            showAlreadyRegisteredDialog(msg);
        } else {
            ToastUtil.show(hostActivity, msg, Toast.LENGTH_SHORT);
        }

        // After any SMS error in image mode a new captcha is requested, so the next try starts
        // from a refreshed captcha.
        if (imageCaptchaHelper != null) {
            imageCaptchaHelper.refresh();
        }
    }

    @Override
    public void finish() {
        // super.finish runs first, then the keyboard, the captcha field's soft input and the
        // number popup are closed so none stay above the next screen.
        super.finish();
        keyboardHelper.hideKeyboard();
        Utils.hideSoftInput(etCaptcha);
        if (phoneNumberHelper.isPopupShowing()) {
            phoneNumberHelper.hidePopup();
        }
    }

    public Dialog showAlreadyRegisteredDialog(String message) {
        // A boolean resource picks the two-button dialog that can lead to login, or the
        // single-button notice.
        ICommonDialog dialog = getResources().getBoolean(R.bool.drregister_config_already_register_show_lender_copy) ?
                buildAlreadyRegisteredDialogBuilder().create() : buildNotLenderDialogBuilder().create();
        // The owner is set to this page, and the dialog shows only while the page is not
        // finishing. The Dialog object is returned either way.
        dialog.getDialog().setOwnerActivity(hostActivity);
        if (dialog.getDialog().getOwnerActivity() != null && !dialog.getDialog().getOwnerActivity().isFinishing()) {
            dialog.show();
        }
        return dialog.getDialog();
    }

    private CommonDialogBuilder buildAlreadyRegisteredDialogBuilder() {
        return new CommonDialogBuilder(hostActivity)
                .setDescription(R.string.drregister_dialog_phone_already_register_content)
                .setButton(Dialog.BUTTON_POSITIVE, R.string.drregister_error_dialog_confirm)
                .setButton(Dialog.BUTTON_NEGATIVE, R.string.drregister_error_dialog_cancel)
                .setClickListener((dialog, which) -> onAlreadyRegisteredDialogClick(dialog, which))
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(R.string.drregister_dialog_phone_already_register_title);
    }

    private void onAlreadyRegisteredDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the positive button acts; negative, cancel and outside taps just dismiss.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (fromLogin) {
                Intent intent = new Intent();
                intent.putExtra("result_extra_phone", etAccount.getText().toString());
                // 1118 returns the typed number to the login page that opened this one.
                setResult(1118, intent);
            } else {
                // go to login page
                Intent intent = new Intent("com.solmero.android.account.ACTION_LOGIN");
                intent.putExtra("extra_login_with_target_account", etAccount.getText().toString());
                intent.setPackage(getPackageName());
                // Request code 0 is not handled in onActivityResult, so the login result does not
                // come back into this flow; this page finishes right after.
                startActivityForResult(intent, 0);
            }
            finish();
        }
    }

    private CommonDialogBuilder buildNotLenderDialogBuilder() {
        // The app name from resources is put into the description, and the only button just
        // dismisses.
        return new CommonDialogBuilder(hostActivity)
                .setDescription(getString(R.string.drregister_dialog_not_lender_photo_already_register_content,
                        getString(R.string.drregister_appName)))
                .setButton(Dialog.BUTTON_POSITIVE, R.string.drregister_dialog_not_lender_photo_already_register_confirmBtn)
                .setClickListener((dialog, which) -> dismissDialog(dialog, which))
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(R.string.drregister_dialog_not_lender_phone_already_register_title);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void loadBanners() {
        String type = getString(R.string.drregister_config_banner_type);
        // The banner type comes from a string resource. Load errors are swallowed, so a failed
        // request leaves the pager with its empty adapter.
        addDisposable(ServiceCreator.createFlowable("banners", bannerRequest.banners(type))
                .subscribe(wrapper -> onBannersLoaded(wrapper), throwable -> ignoreError(throwable)));
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private void onBannersLoaded(ContentWrapper contentWrapper) throws Exception {
        // The content is cast to BannerListEntity, and auto-scroll starts once there are pages to
        // scroll.
        bannerAdapter.setBanners(((BannerListEntity) contentWrapper.getContent()).getList());
        bannerSwitchHelper.startAutoScroll();
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject data = new JSONObject();
        // Records only whether each field has text, never what it contains.
        data.putOpt("inputUsername", etAccount.getText().length() > 0);
        data.putOpt("inputCaptcha", etCaptcha.getText().length() > 0);
        return data;
    }
}
