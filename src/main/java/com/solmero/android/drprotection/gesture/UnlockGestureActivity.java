/*
 * Shows a pattern-lock screen and hands each finished pattern to a presenter, then draws the
 * outcome the presenter reports through the View and Navigator callbacks. These include success,
 * mismatch, too short, remaining attempts, locked out and network error. Two launch extras set the
 * mode: the default guard mode hides the action bar and ignores back, while
 * extra_disable_protection asks for the current pattern and can be left like any other screen.
 * When the presenter reports a lockout, or the user taps forget, a password dialog collects text
 * for presenter.verifyGesture. Results leave through setResult and action strings posted on the
 * Otto bus.
 */
package com.solmero.android.drprotection.gesture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.utils.KeyChainHelper;
import com.solmero.android.drprotection.utils.LockPatternUtils;
import com.solmero.android.drprotection.utils.LockTipsHelper;
import com.solmero.android.drprotection.widget.dialog.CommonDialog;
import com.solmero.android.drprotection.widget.dialog.SimpleDialog;
import com.solmero.android.drprotection.widget.lockPatternView.LockPatternView;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public class UnlockGestureActivity extends BaseActivity
    implements View.OnClickListener, UnlockGestureContact.Navigator, UnlockGestureContact.View {

    /**
     * Static, so it is shared by every instance: set true as the last step of onCreate and false
     * in onDestroy, so other code can check it without a reference to this activity.
     */
    public static boolean isActive = false;

    @Res
    private TextView tvGestureUnlockChangeAccount;

    @Res
    private TextView tvGestureUnlockError;

    @Res
    private TextView tvGestureUnlockForget;

    @Res
    private TextView tvGestureUnlockTrackOptions;

    @Res
    private LockPatternView lockGestureUnlock;

    @Res
    private TextView tvLockTips;

    UnlockGestureContact.Presenter presenter;
    /**
     * Points at the tip view of whichever password dialog was built last, and is null until
     * showLockedOut or showForgetPasswordDialog runs; showError writes here.
     */
    TextView tip;
    private LockTipsHelper lockTipsHelper;
    /**
     * Taken once from the extra_disable_protection extra; it decides the action bar, the back
     * behaviour and which links are hidden, and it is passed to the presenter.
     */
    private boolean disableProtection = false;
    private Animation shakeAnimation;
    /**
     * Holds whichever of the two password dialogs was created most recently; showHome dismisses
     * it.
     */
    private SimpleDialog passwordDialog;
    private LoadingHelper loadingHelper;
    private Activity activity;
    /**
     * Posted with a delay after a wrong or too-short pattern so the drawing stays visible for a
     * moment before it is wiped.
     */
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockGestureUnlock.clearPattern();
        }
    };

    private LockPatternView.OnPatternListener patternListener =
        new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels any pending delayed clear; without this, a clear posted after the last
                // attempt could erase the pattern the user is drawing now.
                lockGestureUnlock.removeCallbacks(clearPatternRunnable);
            }

            @Override
            public void onPatternCleared() {
                lockGestureUnlock.removeCallbacks(clearPatternRunnable);
            }

            @Override
            public void onPatternCellAdded(List<LockPatternUtils.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternUtils.Cell> pattern) {
                // Only a non-null pattern reaches the presenter, and its verdict comes back
                // through the View callbacks below.
                if (pattern == null) {
                    return;
                }
                presenter.onPatternComplete(pattern);
            }
        };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drprotection_activity_unlock_gesture);
        // Must come before any @Res field is touched, since those fields are only filled by this
        // bind.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));
        // Lets onLoginEvent receive posts; the matching unregister is in onDestroy.
        OttoBus.register(this);
        // The stored user token is loaded and handed to UserStatus before the presenter and model
        // are built.
        String token = KeyChainHelper.get("drprotection_key_user_token");
        UserStatus.setToken(token);
        activity = this;
        // Defaults to true, so the switch-account link shows unless the caller turns it off;
        // INVISIBLE keeps its layout space.
        boolean showSwitchOptions =
            getIntent().getBooleanExtra("extra_show_switch_account_options", true);
        tvGestureUnlockChangeAccount.setVisibility(showSwitchOptions ? View.VISIBLE : View.INVISIBLE);
        tvGestureUnlockTrackOptions.setOnClickListener(this);
        tvGestureUnlockForget.setOnClickListener(this);
        tvGestureUnlockChangeAccount.setOnClickListener(this);
        lockGestureUnlock.setOnPatternListener(patternListener);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.drprotection_shake_x);
        disableProtection =
            getIntent().getBooleanExtra("extra_disable_protection", false);
        // In disable-protection mode the forget and switch links and the header are removed, and
        // the error line is reused as a prompt to enter the existing pattern.
        if (disableProtection) {
            tvGestureUnlockForget.setVisibility(View.GONE);
            tvGestureUnlockChangeAccount.setVisibility(View.GONE);
            findViewById(R.id.tvGestureUnlockHeader).setVisibility(View.GONE);
            tvGestureUnlockError.setText(R.string.drprotection_gesture_input_origin_pattern);
        }
        // getSupportActionBar can return null when the theme has no action bar, so each call is
        // guarded.
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            if (disableProtection) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setTitle(R.string.drprotection_gesture_unlock_title);
            } else {
                // In guard mode the bar is hidden; together with onBackPressed this leaves no way
                // out except unlocking, switching account or a dialog button.
                actionBar.hide();
            }
        }
        // The activity is passed twice, once as navigator and once as view.
        presenter =
            new UnlockGesturePresenter(this, new UnlockGestureModel(activity), this, disableProtection);
        loadingHelper = new LoadingHelper(activity);
        lockTipsHelper = new LockTipsHelper(tvLockTips);
        // Cached tips are shown at once; navigateToHome calls fetchTips after a successful unlock.
        lockTipsHelper.loadCachedTips();
        isActive = true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is only enabled in disable-protection mode, where it simply closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        // In guard mode back is swallowed, so the lock screen cannot be dismissed without
        // unlocking.
        if (disableProtection) {
            super.onBackPressed();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        isActive = false;
        OttoBus.unregister(this);
    }

    /**
     * Otto delivers every posted Intent to this method by parameter type, so the action is checked
     * and only the logged-in action triggers navigateToHome.
     */
    @Subscribe
    public void onLoginEvent(Intent event) {
        if ("com.solmero.android.common.ACTION_LOGGED_IN".equals(event.getAction())) {
            navigateToHome();
            return;
        }
    }

    @Override public void onClick(View view) {
        if (view == tvGestureUnlockChangeAccount) {
            // Posts the switch event first, then clears the user session and marks it not ready
            // before closing the screen.
            OttoBus.post("com.solmero.android.protection.ACTION_SWITCH_OTHER_ACCOUNT", null);
            UserStatus.setReady(false);
            UserStatus.clearSession();
            finish();
        } else if (view == tvGestureUnlockForget) {
            showForgetPasswordDialog();
        } else if (view == tvGestureUnlockTrackOptions) {
            // The toggle's selected flag is the only record of the current state; the new value is
            // its opposite, applied to the view first and then to the presenter.
            boolean showPattern = !tvGestureUnlockTrackOptions.isSelected();
            setGestureSwitch(showPattern);
            presenter.setGestureEnabled(showPattern);
        }
    }

    /**
     * One flag drives the toggle's selected state, the pattern view's stealth mode and selection,
     * and the label; onClick reads isSelected back, so this method must keep that flag in step.
     */
    @Override public void setGestureSwitch(boolean open) {
        tvGestureUnlockTrackOptions.setSelected(open);
        lockGestureUnlock.setInStealthMode(open);
        lockGestureUnlock.setSelected(open);
        int trackOptionsText = open ? R.string.drprotection_gesture_unlock_showTrack
            : R.string.drprotection_gesture_unlock_hideTrack;
        tvGestureUnlockTrackOptions.setText(trackOptionsText);
    }

    /**
     * Replaces the lock tips with a failure line in the failure colour and shakes it; for example,
     * 3 is formatted into the remaining-count string.
     */
    @Override public void showRemainingAttempts(int remainingAttempts) {
        tvLockTips.setVisibility(View.INVISIBLE);
        tvGestureUnlockError.setVisibility(View.VISIBLE);
        tvGestureUnlockError.setText(
            getString(R.string.drprotection_gesture_error_remain_count, remainingAttempts));
        tvGestureUnlockError.setTextColor(ContextCompat.getColor(this, R.color.drprotection_unlock_failed));
        tvGestureUnlockError.startAnimation(shakeAnimation);
    }

    @Override public void showSuccess() {
        // Shows the correct state and then clears the pattern at once, without the delay used on
        // failure.
        lockGestureUnlock.setDisplayMode(LockPatternView.DisplayMode.Correct);
        lockGestureUnlock.clearPattern();
    }

    @Override public void showGestureMismatch() {
        lockGestureUnlock.setDisplayMode(LockPatternView.DisplayMode.Wrong);

        // Stealth mode is turned off and back on around posting the delayed clear, so the view
        // ends in the stealth state it started in; in both branches the clear runs 1000 ms later.
        if (lockGestureUnlock.isInStealthMode()) {
            lockGestureUnlock.setInStealthMode(false);
            lockGestureUnlock.postDelayed(clearPatternRunnable, 1000);
            lockGestureUnlock.setInStealthMode(true);
        } else {
            lockGestureUnlock.postDelayed(clearPatternRunnable, 1000);
        }
    }

    @Override public void showTooShort() {
        ToastUtil.show(activity, R.string.drprotection_gesture_password_too_short);
        // A too-short pattern gets a toast and is cleared after 500 ms, half the mismatch delay.
        lockGestureUnlock.postDelayed(clearPatternRunnable, 500);
    }

    @Override public void showLoading() {
        loadingHelper.show(false);
    }

    @Override public void hideLoading() {
        loadingHelper.dismiss(true);
    }

    /**
     * Lockout dialog that cannot be cancelled or closed by touching outside, so only its buttons
     * end it; Cancel clears the session, posts the failed-unlock action and finishes.
     */
    @Override public void showLockedOut() {
        LinearLayout dialogLayout =
            (LinearLayout) getLayoutInflater().inflate(R.layout.drprotection_dialog_use_password, null);
        TextView tvContent = (TextView) dialogLayout.findViewById(R.id.tvContent);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(R.string.drprotection_gesture_confirm_password_content);

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.drprotection_gesture_confirm_password_title);
        // Replaces any earlier dialog's tip view, so later showError calls write into this dialog.
        tip = ((TextView) dialogLayout.findViewById(R.id.tvTip));
        final MyEditText text = (MyEditText) dialogLayout.findViewById(R.id.etPassword);
        text.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Touching the field clears the tip; returning false lets the EditText still
                // handle the touch.
                tip.setText("");
                return false;
            }
        });
        CheckBox checkBox = (CheckBox) dialogLayout.findViewById(R.id.cbEye);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switches between a visible and a masked password; the cursor is then moved to
                // the end, since changing the input type can move it.
                text.setInputType(
                    isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                text.setSelection(text.getText().length());
            }
        });

        passwordDialog = new SimpleDialog(this, dialogLayout);
        passwordDialog.setOwnerActivity(activity);
        passwordDialog.setCancelable(false);
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.drprotection_cancel)
            .setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.drprotection_confirm)
            .setClickListener(new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        UserStatus.setReady(false);
                        UserStatus.clearSession();
                        OttoBus.post("com.solmero.android.protection.ACTION_UNLOCK_GESTURE_FAILED", null);
                        dialog.dismiss();
                        finish();
                        return;
                    }
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        String password = text.getText().toString();
                        // An empty password shows an error and leaves the dialog open without
                        // calling the presenter.
                        if (TextUtils.isEmpty(password)) {
                            tip.setText(R.string.drprotection_password_error);
                            return;
                        }
                        // The dialog stays open here; showHome or showError handles the
                        // presenter's answer.
                        presenter.verifyGesture(password);
                    }
                }
            })
            .show();
    }

    /**
     * Uses the same layout as the lockout dialog, but hides the content line and can be cancelled;
     * its Cancel only dismisses and leaves the session alone.
     */
    public void showForgetPasswordDialog() {
        LinearLayout dialogLayout =
            (LinearLayout) getLayoutInflater().inflate(R.layout.drprotection_dialog_use_password, null);
        TextView tvContent = (TextView) dialogLayout.findViewById(R.id.tvContent);
        tvContent.setVisibility(View.GONE);

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.drprotection_gesture_forget_password_title);
        tip = ((TextView) dialogLayout.findViewById(R.id.tvTip));
        final MyEditText text = (MyEditText) dialogLayout.findViewById(R.id.etPassword);
        text.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                tip.setText("");
                return false;
            }
        });
        CheckBox checkBox = (CheckBox) dialogLayout.findViewById(R.id.cbEye);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                text.setInputType(
                    isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                text.setSelection(text.getText().length());
            }
        });

        passwordDialog = new SimpleDialog(this, dialogLayout);
        passwordDialog.setOwnerActivity(activity);
        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);
        passwordDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.drprotection_cancel)
            .setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.drprotection_confirm)
            .setClickListener(new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                        return;
                    }
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        String password = text.getText().toString();
                        if (TextUtils.isEmpty(password)) {
                            tip.setText(R.string.drprotection_password_error);
                            return;
                        }
                        presenter.verifyGesture(password);
                    }
                }
            })
            .show();
    }

    @Override public void showHome() {
        // Expects passwordDialog to have been built by one of the dialog methods; it dismisses the
        // dialog only while it is showing and its owner activity is present and not finishing.
        if (passwordDialog.isShowing()) {
            if (passwordDialog.getOwnerActivity() == null
                || passwordDialog.getOwnerActivity().isFinishing()) {
                return;
            }
            passwordDialog.dismiss();
        }
    }

    @Override public void showError(String msg) {
        // Writes into the tip of the dialog built most recently.
        tip.setText(msg);
    }

    /**
     * Single-button dialog that cannot be cancelled, so its button is the only exit, and that exit
     * finishes without setting a result.
     */
    @Override public void showLockedOutForLogin() {
        CommonDialog dialog = new CommonDialog(this).setVisibleButtons(new int[]{DialogInterface.BUTTON_POSITIVE})
            .setButtonText(DialogInterface.BUTTON_POSITIVE,
                R.string.drprotection_gesture_failed_too_many_positive_button)
            .setClickListener(new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        finish();
                }
            });
        dialog.setTitle(R.string.drprotection_gesture_failed_too_many_content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override public void navigateToHome() {
        // The result is set before finish so the caller receives RESULT_OK, and the success action
        // is posted before the tips are refreshed.
        setResult(Activity.RESULT_OK);
        OttoBus.post("com.solmero.android.protection.ACTION_UNLOCK_GESTURE_SUCCESS", null);
        lockTipsHelper.fetchTips();
        finish();
    }

    /**
     * Same success result and post as navigateToHome, but opens the create-gesture screen instead
     * of fetching tips.
     */
    @Override public void showLoginSuccess() {
        setResult(Activity.RESULT_OK);
        OttoBus.post("com.solmero.android.protection.ACTION_UNLOCK_GESTURE_SUCCESS", null);

        startCreateGestureActivity();
        finish();
    }

    @Override public void goToLogin() {
        // setPackage limits the implicit login intent to activities in this app's own package.
        startActivity(new Intent("com.solmero.android.account.ACTION_LOGIN").setPackage(getPackageName()));
        finish();
    }

    public void startCreateGestureActivity(){
        // The create-gesture action is resolved only within this app's package, like the login
        // intent.
        Intent intent = new Intent("com.solmero.android.protection.ACTION_CREATE_GESTURE").setPackage(getPackageName());
        startActivity(intent);
    }

    @Override public void showNetworkError() {
        // Network failures show a long toast only; the dialogs and pattern are left as they are.
        ToastUtil.show(this, R.string.drNetwork_error_networkError, Toast.LENGTH_LONG);
    }
}
