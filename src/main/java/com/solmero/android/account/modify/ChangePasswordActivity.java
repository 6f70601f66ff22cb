/*
 * First step of the password change. It reuses the phone-verification screen of
 * VerifyPhoneActivity and plugs in the modify-captcha request and the SMS check. It then opens
 * SetNewPasswordActivity with the same phone, and closes itself with RESULT_OK once that screen
 * reports success.
 */
package com.solmero.android.account.modify;

import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.modify.entity.CaptchaEntity;
import com.solmero.android.annotation.Page;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

@Page(value = "SDK_ChangePassword")
public class ChangePasswordActivity extends VerifyPhoneActivity {
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.drmodify_change_password_title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 111 is the request code passed in goToNextStep. Only a successful return from
        // SetNewPasswordActivity ends this screen, so backing out of that screen leaves the user
        // here to retry.
        if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(RESULT_OK);//回传结果
            finish();
        }
    }

    @Override
    protected Flowable<CaptchaEntity> requestCaptcha(String username, String challenge,
            String validate, String seccode) {
        return Account.Modify.getService().requestModifyCaptcha(this, username, challenge, validate, seccode);
    }

    @Override
    protected Flowable<EmptyEntity> verifyCaptcha(String username, String captcha) {
        return Account.Modify.getService().verifyModifySms(this, username, captcha);
    }

    @Override
    protected void goToNextStep() {
        // The base class fills phone from this screen's own extra_phone, so the next screen
        // receives the number the user just verified.
        startActivityForResult(new Intent(this, SetNewPasswordActivity.class)
                .putExtra("extra_phone", phone)
                .setPackage(getPackageName()), 111);
    }
}
