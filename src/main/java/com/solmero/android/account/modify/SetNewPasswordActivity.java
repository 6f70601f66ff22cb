/*
 * Final step of the password change. It takes a new password, checks it locally with
 * Utils.isValidPassword, and submits it through the service's sendModifySms call. On success it
 * posts ACTION_CHANGE_PASSWORD_SUCCESS on OttoBus with the phone it was opened with, shows a toast
 * and returns RESULT_OK, which lets ChangePasswordActivity close as well. On failure it hides the
 * loading state and shows the error.
 */
package com.solmero.android.account.modify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.internal.TrackingActivity;
import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.annotation.Page;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面。
 */
@SuppressWarnings("ConstantConditions")
@Page(value = "SDK_SetNewPassword")
public class SetNewPasswordActivity extends TrackingActivity
        implements View.OnClickListener, TrackingDataBuilder {
    @Res
    private MyEditText etPassword;
    @Res
    private Button btnCommit;
    @Res
    private CheckBox cbEye;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.draccount_activity_set_new_password);
        // Binds the @Res fields from the content view. It must run after setContentView and before
        // any field below is used.
        AutomaticViewHolderUtil.bind(this, findViewById(android.R.id.content));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setTitle(R.string.drmodify_change_password_title);
        }

        etPassword.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness gates the button. The stricter password rule is applied on click,
                // so the user gets the hint toast instead of a button that stays disabled.
                btnCommit.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        Utils.showSoftInput(etPassword);
        btnCommit.setOnClickListener(this);
        // The button starts disabled because the field is empty at creation and the watcher fires
        // only on later edits.
        btnCommit.setEnabled(false);

        cbEye.setOnCheckedChangeListener((buttonView, isChecked) ->
                setPasswordVisible(buttonView, isChecked));

        // The password field is passed to DRAnalytics.ignoreView, and buildTrackingData below
        // reports only whether the field is non-empty, not its text.
        DRAnalytics.getInstance().ignoreView(etPassword);
    }

    private void setPasswordVisible(CompoundButton buttonView, boolean isChecked) {
        // 144: 明文显示密码, 129: 密文显示密码
        etPassword.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Places the cursor after the last character once the input type has been switched.
        etPassword.setSelection(etPassword.getText().length());
    }

    @Override
    public void onClick(View v) {
        if (v == btnCommit) {
            trackClick("btnCommit");
            Utils.hideSoftInput(etPassword);

            String password = etPassword.getText().toString();

            if (!Utils.isValidPassword(password)) {
                ToastUtil.show(this, R.string.drregister_password_tips, Toast.LENGTH_LONG);
                return;
            }

            // This showLoading(false) is matched by hideLoading(true) in both onPasswordSet and
            // showSetPasswordError.
            showLoading(false);
            addDisposable(Account.Modify.getService().sendModifySms(this, password).subscribe(
                    e -> onPasswordSet(e),
                    t -> onSetPasswordError(t)));
        }
    }

    private void onPasswordSet(EmptyEntity entity) throws Exception {
        hideLoading(true);
        OttoBus.post(new Intent("com.solmero.android.account.ACTION_CHANGE_PASSWORD_SUCCESS")
                .putExtra("extra_phone", getIntent().getStringExtra("extra_phone")));
        ToastUtil.show(this, R.string.drmodify_set_new_password_toast_successful);
        setResult(RESULT_OK);
        finish();
    }

    private void onSetPasswordError(Throwable t) throws Exception {
        // Error handling is posted with runOnUiThread before the loading state is hidden and the
        // error is shown.
        runOnUiThread(() -> showSetPasswordError(t));
    }

    private void showSetPasswordError(Throwable t) {
        hideLoading(true);
        showError(t);
    }

    @Override
    public JSONObject buildTrackingData() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.putOpt("inputPassword", etPassword.getText().length() > 0);
        return properties;
    }
}
