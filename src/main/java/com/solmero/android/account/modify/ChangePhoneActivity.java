/*
 * First step of the phone change. The base VerifyPhoneActivity verifies the current phone with a
 * captcha fetched through requestResetCaptcha and checked through submitNewPassword.
 * SetNewPhoneActivity then collects the new number. When that screen returns RESULT_OK, the number
 * it puts in extra_new_phone is saved as the last login id before this screen closes.
 */
package com.solmero.android.account.modify;

import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.modify.entity.CaptchaEntity;
import com.solmero.android.annotation.Page;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;

@Page(value = "SDK_ChangePhone")
public class ChangePhoneActivity extends VerifyPhoneActivity {
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.drmodify_change_phone_title);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 112 pairs with goToNextStep. data is read only on RESULT_OK, and on that
        // path SetNewPhoneActivity always supplies a result intent carrying extra_new_phone.
        if (resultCode == RESULT_OK && requestCode == 112) {
            //更新userStatus,将其所保存的phone换成新手机号。
            String lastLoginId = data.getStringExtra("extra_new_phone");
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            UserStatus.getUserPreferences().edit().putString("userLastLoginId", lastLoginId)
                    .apply();
            setResult(RESULT_OK); //回传结果
            finish();             //返回页面。
        }
    }

    @Override
    protected Flowable<CaptchaEntity> requestCaptcha(String username, String challenge,
            String validate, String seccode) {
        return Account.Modify.getService().requestResetCaptcha(this, username, challenge, validate, seccode);
    }

    @Override
    protected Flowable<EmptyEntity> verifyCaptcha(String username, String captcha) {
        return Account.Modify.getService().submitNewPassword(this, username, captcha);
    }

    @Override
    protected void goToNextStep() {
        startActivityForResult(new Intent(this, SetNewPhoneActivity.class)
                .putExtra("extra_phone", phone)
                .setPackage(getPackageName()), 112);
    }
}
