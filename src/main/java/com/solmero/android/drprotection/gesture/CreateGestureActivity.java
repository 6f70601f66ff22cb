/*
 * Hosts the screen where the user draws a new gesture twice to set it, acting as the View for
 * CreateGesturePresenter. Finished strokes from the lock pattern view go straight to the
 * presenter, which calls back into the show, clear and finish methods here to update the header
 * text, the small preview and the drawing. A shared Handler runs a delayed task that wipes a wrong
 * drawing, and each new stroke cancels it. finish() is the common exit: unless finishWithResult()
 * ran first, it tells the presenter to clear the stored protection settings.
 */
package com.solmero.android.drprotection.gesture;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.utils.LockPatternUtils;
import com.solmero.android.drprotection.utils.ToastHelper;
import com.solmero.android.drprotection.widget.dialog.CommonDialog;
import com.solmero.android.drprotection.widget.lockPatternView.LockPatternPreview;
import com.solmero.android.drprotection.widget.lockPatternView.LockPatternView;
import com.solmero.android.user.UserStatus;

import java.util.List;

public class CreateGestureActivity extends BaseActivity implements CreateGestureContact.View {
    @Res
    private TextView tvCreateGestureHeader;
    @Res
    LockPatternView lockPattern;
    @Res
    private LockPatternPreview lockPatternPreview;

    private CreateGestureContact.Presenter presenter;
    private boolean allowSkip = true;
    private boolean resultSet = false; // 是否已设置resultOk，已设置时finish不清除刚保存的手势。
    // 密码输入错误时候的定时器
    private Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            // Posted with a 2000 ms delay by showErrorAndReset(); removed again when a new stroke
            // starts, when the pattern is cleared, or when the activity finishes, so a fresh
            // drawing is not wiped mid-stroke.
            lockPattern.clearPattern();
        }
    };
    /**
     * Only a completed pattern (onPatternDetected) reaches the presenter; the other callbacks just
     * manage the pending wipe and the header text.
     */
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels a pending wipe left from the previous wrong attempt before the header goes
            // back to the neutral in-progress text.
            handler.removeCallbacks(resetPatternTask);
            tvCreateGestureHeader.setText(getString(R.string.drprotection_create_gesture_inprogress));
            tvCreateGestureHeader.setTextColor(ContextCompat.getColor(CreateGestureActivity.this, R.color.c4));
        }

        @Override
        public void onPatternCleared() {
            handler.removeCallbacks(resetPatternTask);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternUtils.Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternUtils.Cell> pattern) {
            presenter.onPatternDetected(pattern);
        }
    };

    /**
     * Created with no Looper argument, so it binds to the looper of the thread constructing the
     * activity, the main thread, and the reset task runs where view calls are allowed.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drprotection_acitivity_create_gesture);
        // Fills the @Res-annotated view fields from the inflated layout; they stay null until this
        // runs, so it must come before any use of lockPattern or the header.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(R.string.drprotection_create_gesture_title);
        }

        // The presenter holds the step state for this screen, so a newly created activity always
        // starts again at step 1.
        presenter = new CreateGesturePresenter(this, new CreateGestureModel());
        lockPattern.setTactileFeedbackEnabled(true);

        lockPattern.setOnPatternListener(patternListener);
        // Defaults to true when the extra is absent; false hides the cancel item and stops
        // finish() from posting the scene-close event.
        allowSkip = getIntent().getBooleanExtra("extra_create_gesture_allow_skip", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drprotection_list_cancel, menu);
        menu.findItem(R.id.cancel).setVisible(allowSkip);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel) {
            showSkipDialog();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Leaving by the up arrow goes through finish() with resultSet still false, so the
            // stored protection settings are cleared.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showPattern(List<Integer> pattern) {
        lockPatternPreview.setPattern(pattern);
    }

    @Override
    public void showConfirmHint() {
        tvCreateGestureHeader.setText(R.string.drprotection_create_gesture_need_to_confirm);
        tvCreateGestureHeader.setTextColor(ContextCompat.getColor(this, R.color.c4));
    }

    @Override
    public void showTooShortHint() {
        tvCreateGestureHeader.setText(R.string.drprotection_create_gesture_too_short);
        tvCreateGestureHeader.setTextColor(Color.RED);
    }

    @Override
    public void showWrongHint() {
        tvCreateGestureHeader.setText(R.string.drprotection_create_gesture_need_to_unlock_wrong);
        tvCreateGestureHeader.setTextColor(Color.RED);
    }

    @Override
    public void showSuccessToast() {
        ToastHelper.show(this, R.drawable.drprotection_icon_done, R.string.drprotection_toast_setting_success);
    }

    /**
     * The dialog is not cancelable and has only a positive button, so the only way out is to
     * confirm, which records the skip for the current user and finishes the activity.
     */
    public void showSkipDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setVisibleButtons(new int[]{DialogInterface.BUTTON_POSITIVE})
                .setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.drprotection_message_i_know)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // set guiding done
                            if (UserStatus.getUser() != null && !TextUtils.isEmpty(UserStatus.getUser().getAid())) {
                                // The account id is stored only when a user is present with a
                                // non-empty id; otherwise the activity still finishes, just
                                // without recording the skip.
                                UserStorageUtils.getDefaultPreferences().edit().putString("drprotection_key_account_protection_last_skip_guide_userid", UserStatus.getUser().getAid()).apply();
                            }

                            finish();
                        }
                    }
                });
        dialog.setTitle(Html.fromHtml(getString(R.string.drprotection_skip_protection_settings)));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOwnerActivity(this);
        // Shows the dialog only while the owner activity is still running, so no window is
        // attached to an activity that is already finishing.
        if (dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void clearPattern() {
        lockPattern.clearPattern();
    }

    @Override
    public void showErrorAndReset() {
        // Marks the drawn path as wrong and empties the preview, then leaves the red path on
        // screen for 2 seconds before resetPatternTask clears it.
        lockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        lockPatternPreview.clearPattern();
        handler.postDelayed(resetPatternTask, 2000);
    }

    @Override
    public void finishWithResult() {
        // Must be set before finish(), which reads it to decide whether to call presenter.reset().
        resultSet = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // The scene-close event goes on the bus only when skipping was allowed.
        if (allowSkip) {
            OttoBus.post("com.solmero.android.protection.ACTION_PROTECTION_SETTINGS_SCENE_CLOSE", null);
        }
        super.finish();
        // Drops a pending wipe so it cannot run after the activity has finished.
        handler.removeCallbacks(resetPatternTask);
        if (!resultSet) {
            // Reached from the up arrow or the skip dialog; clears the protection option, user id
            // and token through the model.
            presenter.reset();
        }
    }

}
