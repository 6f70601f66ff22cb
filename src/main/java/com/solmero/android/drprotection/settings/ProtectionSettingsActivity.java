/*
 * Screen where the user chooses gesture or fingerprint protection or turns protection off. It acts
 * as both View and Navigator for ProtectionSettingsPresenter. Button clicks go to the presenter,
 * and the presenter calls back to change selection state or to launch setup and verification
 * screens with request codes. Those screens' results return to the presenter through
 * onActivityResult. After a successful change, scheduleFinish blocks input briefly and then closes
 * the screen with RESULT_OK. When the skip extra is set, a cancel menu item lets the user leave,
 * and finish posts a close event on the bus.
 */
package com.solmero.android.drprotection.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.fingerprint.VerifyFingerprintActivity;
import com.solmero.android.drprotection.gesture.CreateGestureActivity;
import com.solmero.android.drprotection.gesture.UnlockGestureActivity;
import com.solmero.android.drprotection.utils.ToastHelper;
import com.solmero.android.drprotection.widget.dialog.CommonDialog;
import com.solmero.android.user.UserStatus;

public class ProtectionSettingsActivity extends BaseActivity implements View.OnClickListener
        , ProtectionSettingsContact.Navigator, ProtectionSettingsContact.View {
    @Res
    private Button btnFingerprint;
    @Res
    private Button btnGesture;
    @Res
    private View btnDisableProtection;
    /**
     * Created together with the activity, so its Runnables run on the main thread; it is used only
     * for the delayed finish.
     */
    private Handler handler = new Handler();
    ProtectionSettingsContact.Presenter presenter;
    /**
     * While true, touches and the back key are swallowed, so no other flow can start during the
     * 500 ms before the screen closes.
     */
    boolean inputBlocked = false;
    private CommonDialog dialog;
    /**
     * Read from the launching intent. It controls both the cancel menu item and whether finish
     * posts the close event.
     */
    private boolean allowSkip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drprotection_activity_protection_settings);
        // Binding must come before the presenter is created and loads state, because
        // loadProtectionState calls straight back into view methods that use the buttons.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));
        presenter = new ProtectionSettingsPresenter(this, this, new ProtectionSettingsModel(this));
        presenter.loadProtectionState();
        btnFingerprint.setOnClickListener(this);
        btnGesture.setOnClickListener(this);
        btnDisableProtection.setOnClickListener(this);

        if (getSupportActionBar() != null){
            ActionBar bar = getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
            bar.setTitle(R.string.drprotection_protection_settings_title);
        }
        // Set here, before the options menu is built, so onCreateOptionsMenu sees the final value.
        allowSkip = getIntent().getBooleanExtra("extra_create_gesture_allow_skip", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drprotection_list_cancel, menu);
        menu.findItem(R.id.cancel).setVisible(allowSkip);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setting a result, so the caller sees RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        if (item.getItemId() == R.id.cancel) {
            showSkipGuideDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Clicking the option that is already active does nothing, so re-selecting it never
        // restarts a setup flow.
        if (v == btnFingerprint && btnFingerprint.isSelected()) {
            return;
        } else if (v == btnGesture && btnGesture.isSelected()) {
            return;
        }
        // Selection is not changed here. A button becomes selected only when the presenter
        // receives RESULT_OK from the launched screen.
        if (v == btnFingerprint && !btnFingerprint.isSelected()) {
            btnFingerprint.setSelected(false);
            presenter.onFingerprintClicked();
        } else if (v == btnGesture && !btnGesture.isSelected()) {
            btnGesture.setSelected(false);
            presenter.onGestureClicked();
        } else if (v == btnDisableProtection) {
            showDisableProtectionDialog();
        }
    }

    /**
     * The request codes 101, 201, 200, 100 and 202 used by these navigation methods are the values
     * ProtectionSettingsPresenter.onActivityResult switches on, so changing one here needs the
     * same change there. Gesture creation started from this screen is always launched with
     * skipping turned off.
     */
    @Override
    public void navigateToCreateGesture() {
        this.startActivityForResult(new Intent(this, CreateGestureActivity.class).
                        putExtra("extra_create_gesture_allow_skip", false)
                , 101);
    }

    @Override
    public void navigateToVerifyFingerprint() {
        // Used when switching from fingerprint to gesture. A successful result on 201 makes the
        // presenter go on to gesture creation.
        this.startActivityForResult(new Intent(this, VerifyFingerprintActivity.class)
                        .putExtra("extra_verify_fingerprint_stage", 2)
                , 201);
    }

    @Override
    public void navigateToFingerprintSetup() {
        // Launched whether protection is off or set to gesture. Success on 200 stores fingerprint
        // as the option.
        this.startActivityForResult(new Intent(this, VerifyFingerprintActivity.class)
                .putExtra("extra_verify_fingerprint_stage", 1), 200);
    }

    /**
     * Success on 100 clears protection.
     */
    @Override
    public void navigateToGestureVerifyForDisable() {
        Intent intent = new Intent(this, UnlockGestureActivity.class);
        intent.putExtra("extra_disable_protection", true);
        startActivityForResult(intent, 100);
    }

    @Override
    public void navigateToFingerprintVerifyForDisable() {
        // Success on 202 clears protection.
        this.startActivityForResult(new Intent(this, VerifyFingerprintActivity.class)
                        .putExtra("extra_verify_fingerprint_stage", 3)
                , 202);
    }

    @Override
    public void setFingerprintVisible(boolean visible) {
        // GONE also removes the button from the layout, not just from view.
        btnFingerprint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGestureSelected() {
        btnFingerprint.setSelected(false);
        btnGesture.setSelected(true);
        btnDisableProtection.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFingerprintSelected() {
        btnFingerprint.setSelected(true);
        btnGesture.setSelected(false);
        btnDisableProtection.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoProtection() {
        btnFingerprint.setSelected(false);
        btnGesture.setSelected(false);
        // With no protection there is nothing to disable, so the disable button is removed.
        btnDisableProtection.setVisibility(View.GONE);
    }

    /**
     * The dialog is built on first use and reused after that. It is shown only when it is not
     * already showing and the owner activity is not finishing.
     */
    public void showDisableProtectionDialog() {
        if (dialog == null) {
            dialog = new CommonDialog(this).setVisibleButtons(new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE})
                    .setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.drprotection_disable_protection_cancel)
                    .setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.drprotection_disable_protection_confirm)
                    .setClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Nothing is disabled yet. The presenter first launches
                                // verification of the current method, and protection is cleared
                                // only when that screen returns RESULT_OK.
                                presenter.onDisableProtectionClicked();
                            }
                        }
                    });

            dialog.setTitle(R.string.drprotection_disable_protection_prompt);
            dialog.setOwnerActivity(this);

        }

        if ((!dialog.isShowing()) && dialog.getOwnerActivity() != null
                && !dialog.getOwnerActivity().isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void showSetupSuccess() {
        ToastHelper.show(this, R.drawable.drprotection_icon_done, R.string.drprotection_toast_setting_success);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When blocked, returning true marks the event as consumed, so no view receives it.
        return inputBlocked || super.dispatchTouchEvent(ev);
    }

    @Override
    public void scheduleFinish() {
        // Example: after a successful setup, touches are ignored for 500 ms, then the flag is
        // reset, RESULT_OK is set and the screen finishes.
        inputBlocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputBlocked = false;
                setResult(RESULT_OK);
                finish();
            }
        }, 500);

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while input is blocked, so the pending RESULT_OK finish cannot be cut
        // short.
        if (!inputBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the presenter itself ignores anything other than RESULT_OK.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A new, non-cancelable dialog is built on each call, so only its single button closes it.
     * Confirming stores the current user's aid under the last-skip key, but only when a user with
     * a non-empty aid exists, and then finishes without a result.
     */
    public void showSkipGuideDialog() {
        CommonDialog skipDialog = new CommonDialog(this)
                .setVisibleButtons(new int[]{DialogInterface.BUTTON_POSITIVE})
                .setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.drprotection_message_i_know)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (!(UserStatus.getUser() == null || TextUtils.isEmpty(UserStatus.getUser().getAid()))) {
                                UserStorageUtils.getDefaultPreferences().edit().putString("drprotection_key_account_protection_last_skip_guide_userid", UserStatus.getUser().getAid()).apply();
                            }
                            finish();
                        }
                    }
                });
        // The string resource is parsed as HTML, so markup in it is rendered in the title.
        skipDialog.setTitle(Html.fromHtml(getString(R.string.drprotection_skip_protection_settings)));
        skipDialog.setCancelable(false);
        skipDialog.setCanceledOnTouchOutside(false);
        skipDialog.setOwnerActivity(this);
        if (skipDialog.getOwnerActivity() == null || skipDialog.getOwnerActivity().isFinishing()) {
            return;
        }
        skipDialog.show();
    }

    @Override
    public void finish() {
        // Every call to finish, whether from the up arrow, the skip dialog or scheduleFinish,
        // posts the close event when skipping was allowed.
        if (allowSkip) {
            OttoBus.post("com.solmero.android.protection.ACTION_PROTECTION_SETTINGS_SCENE_CLOSE", null);
        }
        super.finish();
    }
}
