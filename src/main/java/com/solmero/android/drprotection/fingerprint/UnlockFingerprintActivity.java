/*
 * Shows a lock screen that unlocks the app by fingerprint, with a password dialog as fallback, and
 * wires the views to a presenter built in onCreate. A stored token is loaded into UserStatus
 * before the presenter exists, then the fingerprint dialog opens at once. Fingerprint and password
 * results go to the presenter, which calls back into this activity as both view and navigator.
 * Unlock success, account switching and failure are broadcast on the Otto bus, and each path ends
 * by finishing the activity. The static isActive flag is true only between onCreate and onDestroy.
 */
package com.solmero.android.drprotection.fingerprint;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.utils.FingerprintCallback;
import com.solmero.android.drprotection.utils.KeyChainHelper;
import com.solmero.android.drprotection.utils.LockTipsHelper;
import com.solmero.android.drprotection.widget.dialog.SimpleDialog;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

public class UnlockFingerprintActivity extends BaseActivity implements View.OnClickListener, UnlockFingerprintContact.Navigator,
        UnlockFingerprintContact.View {

    /**
     * Set true in onCreate and reset in onDestroy, so other code can check whether a lock screen
     * instance currently exists.
     */
    public static boolean isActive = false;
    @Res
    private ImageView ivFingerprint;
    @Res
    private TextView tvFingerprintUnlockForget;
    @Res
    private TextView tvFingerprintUnlockChangeAccount;
    @Res
    private TextView tvLockTips;

    /**
     * Created lazily on the first showFingerprintDialog call and reused for later ones.
     */
    FingerprintDialogFragment fingerprintDialog;
    private LockTipsHelper lockTipsHelper;

    UnlockFingerprintPresenter presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drprotection_activity_unlock_fingerprint);
        // Binding must run right after setContentView, because every @Res field is used just below
        // it.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.layoutRoot));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Registers for @Subscribe handlers such as onLoginEvent; onDestroy unregisters to match.
        OttoBus.register(this);
        // Defaults to true, so callers that pass no extra still see the switch-account link;
        // INVISIBLE keeps its layout space when hidden.
        boolean showSwitchAccountOption = getIntent().getBooleanExtra("extra_show_switch_account_options", true);
        tvFingerprintUnlockChangeAccount.setVisibility(showSwitchAccountOption ? View.VISIBLE : View.INVISIBLE);

        // The token is put into UserStatus before the presenter is created and the fingerprint
        // dialog shown.
        String token = KeyChainHelper.get("drprotection_key_user_token");
        UserStatus.setToken(token);

        ivFingerprint.setOnClickListener(this);
        tvFingerprintUnlockForget.setOnClickListener(this);
        tvFingerprintUnlockChangeAccount.setOnClickListener(this);
        presenter = new UnlockFingerprintPresenter(this, new UnlockFingerprintModel(this), this);
        showFingerprintDialog();
        UnlockFingerprintActivity.isActive = true;
        lockTipsHelper = new LockTipsHelper(this.tvLockTips);
        lockTipsHelper.loadCachedTips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UnlockFingerprintActivity.isActive = false;
        OttoBus.unregister(this);
    }


    @Override
    public void onBackPressed() {
        // Back press is ignored on this screen.
    }

    @Subscribe
    public void onLoginEvent(Intent intent) {
        // Bus events arrive as Intents, so only the logged-in action counts as an unlock; other
        // actions are ignored.
        if ("com.solmero.android.common.ACTION_LOGGED_IN".equals(intent.getAction())) {
            onUnlockSuccess();
        }
    }

    @Override
    public void navigateToLogin() {
        // setPackage restricts the implicit intent to this app's own components; finishing removes
        // the lock screen from the back stack.
        startActivity(new Intent("com.solmero.android.account.ACTION_LOGIN").setPackage(getPackageName()));
        finish();
    }

    @Override
    public void onUnlockSuccess() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        OttoBus.post("com.solmero.android.protection.ACTION_UNLOCK_FINGERPRINT_SUCCESS", null);
        lockTipsHelper.fetchTips();
        // A fallback password dialog may still be open when unlock succeeds; it is dismissed
        // before finishing.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        finish();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(UnlockFingerprintActivity.this, msg, Toast.LENGTH_SHORT);
    }


    public void showFingerprintDialog() {
        // Only the first call builds the fragment and its listeners; later calls show the same
        // instance again.
        if (this.fingerprintDialog == null) {
            this.fingerprintDialog = FingerprintDialogFragment.newInstance(2);
            this.fingerprintDialog.setNegativeClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if ((DialogInterface.BUTTON_NEGATIVE == which)) {
                        // commitAllowingStateLoss lets the removal go through even if the activity
                        // state was already saved.
                        getSupportFragmentManager().beginTransaction().remove(fingerprintDialog).commitAllowingStateLoss();
                    }
                }
            }).setCallback(new FingerprintCallback() {

                @Override
                public void onSuccess() {
                    // A successful fingerprint leads to the stored-token unlock in the presenter
                    // rather than a direct success here.
                    presenter.onStoredTokenUnlock();
                }

                @Override
                public void onFailure(int errorCode, String errString) {
                    presenter.onFingerprintError(errorCode, errString);
                }
            }).setDialogTitle(getString(R.string.drprotection_fingerprint_title)).setDialogContent(getString(R.string.drprotection_fingerprint_content_verify));
        }
        this.fingerprintDialog.show(getSupportFragmentManager(), UnlockFingerprintActivity.class.getSimpleName());
    }


    @Override
    public void onClick(View view) {
        // One listener serves all three clickable views, so the branch is chosen by comparing the
        // view itself.
        if (view == this.ivFingerprint) {
            showFingerprintDialog();
        } else if (view == tvFingerprintUnlockChangeAccount) {
            // Clears the session and finishes without setting a result, so the caller gets
            // Android's default RESULT_CANCELED.
            OttoBus.post("com.solmero.android.protection.ACTION_SWITCH_OTHER_ACCOUNT", null);
            UserStatus.setReady(false);
            UserStatus.clearSession();
            finish();
        } else if (view == tvFingerprintUnlockForget) {
            showPasswordDialog();
        }
    }


    /**
     * Holds whichever password dialog was created last, so onUnlockSuccess can dismiss it.
     */
    private SimpleDialog passwordDialog;
    /**
     * Each dialog builder overwrites this with its own tip view, so showTip writes into the most
     * recently built dialog.
     */
    TextView tipView;

    /**
     * Builds a new cancelable dialog on every call; tapping outside or Cancel only closes it and
     * keeps the lock screen open.
     */
    public void showPasswordDialog() {
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.drprotection_dialog_use_password, null);
        ((TextView) linearLayout.findViewById(R.id.tvContent)).setVisibility(View.GONE);
        ((TextView) linearLayout.findViewById(R.id.tvTitle)).setText(R.string.drprotection_unlock_fingerprint_dialog_password_login_title);
        tipView = (TextView) linearLayout.findViewById(R.id.tvTip);
        final MyEditText text = (MyEditText) linearLayout.findViewById(R.id.etPassword);

        text.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the field clears an old error tip; returning false lets the touch
                // still focus the field and place the cursor.
                tipView.setText("");
                return false;
            }

        });

        CheckBox cbEye = ((CheckBox) linearLayout.findViewById(R.id.cbEye));


        cbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                text.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // After the input type is switched, the cursor is moved back to the end of the
                // typed text.
                text.setSelection(text.getText().length());
            }
        });


        this.passwordDialog = new SimpleDialog(this, linearLayout);
        this.passwordDialog.setOwnerActivity(this);
        this.passwordDialog.setCancelable(true);
        this.passwordDialog.setCanceledOnTouchOutside(true);
        this.passwordDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.drprotection_cancel).setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.drprotection_confirm)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_NEGATIVE == which) {
                            dialog.dismiss();
                        } else if (DialogInterface.BUTTON_POSITIVE == which) {
                            String password = text.getText().toString();
                            // An empty password shows the error tip and returns without
                            // dismissing, so the user can retry.
                            if (TextUtils.isEmpty(password)) {
                                tipView.setText(R.string.drprotection_password_error);
                                return;
                            }
                            // The dialog stays open while the presenter checks the password; it is
                            // closed by onUnlockSuccess.
                            presenter.unlockWithPassword(password);
                        }
                    }
                }).show();
    }

    @Override
    public void showFailedPasswordDialog() {

        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.drprotection_dialog_use_password, null);
        TextView tvTitle = ((TextView) linearLayout.findViewById(R.id.tvTitle));

        tvTitle.setText(R.string.drprotection_unlock_fingerprint_failed_dialog_title);
        tipView = (TextView) linearLayout.findViewById(R.id.tvTip);
        final MyEditText text = (MyEditText) linearLayout.findViewById(R.id.etPassword);

        text.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tipView.setText("");
                return false;
            }
        });

        CheckBox cbEye = ((CheckBox) linearLayout.findViewById(R.id.cbEye));

        cbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                text.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                text.setSelection(text.getText().length());
            }
        });


        this.passwordDialog = new SimpleDialog(this, linearLayout);
        this.passwordDialog.setOwnerActivity(this);
        this.passwordDialog.setCancelable(false);
        this.passwordDialog.setCanceledOnTouchOutside(false);

        this.passwordDialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.drprotection_cancel).setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.drprotection_confirm)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_NEGATIVE == which) {
                            // Canceling here abandons the unlock: the session is cleared, a
                            // failure event is posted and the lock screen closes.
                            UserStatus.clearSession();
                            UserStatus.setReady(false);
                            OttoBus.post("com.solmero.android.protection.ACTION_UNLOCK_FINGERPRINT_FAILED", null);
                            dialog.dismiss();
                            finish();
                        } else if (DialogInterface.BUTTON_POSITIVE == which) {
                            String password = text.getText().toString();
                            if (TextUtils.isEmpty(password)) {
                                tipView.setText(R.string.drprotection_password_error);
                                return;
                            }
                            presenter.unlockWithPassword(password);
                        }
                    }
                }).show();


    }


    @Override
    public void hideLoading() {
        // Delegates to the BaseActivity overload with false.
        hideLoading(false);
    }

    @Override
    public void showLoading() {
        // Delegates to the BaseActivity overload with true.
        showLoading(true);
    }

    @Override
    public void showTip(String tip) {
        // tipView is set only once a password dialog has been built.
        tipView.setText(tip);
    }

    @Override
    public void showNetworkError() {
        ToastUtil.show(this, R.string.drNetwork_error_networkError, new Object[]{1});
    }
}
