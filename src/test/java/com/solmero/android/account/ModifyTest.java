package com.solmero.android.account;

import static com.solmero.android.account.AccountTesting.click;
import static com.solmero.android.account.AccountTesting.logIn;
import static com.solmero.android.account.AccountTesting.next;
import static com.solmero.android.account.AccountTesting.passGeetest;
import static com.solmero.android.account.AccountTesting.smsCode;
import static com.solmero.android.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solmero.android.Wait;
import com.solmero.android.account.modify.ChangePasswordActivity;
import com.solmero.android.account.modify.ChangePhoneActivity;
import com.solmero.android.account.modify.SetNewPasswordActivity;
import com.solmero.android.account.modify.SetNewPhoneActivity;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.backend.AccountApi;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ModifyTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountTesting.setUp();
    }

    /** The signed-in user verifies the phone by Geetest and SMS code, then sets a new password. */
    @Test
    public void changesPassword() throws Exception {
        Map<String, Object> account = AccountApi.addAccount(backend, "13800002101", "Secret123");
        logIn("13800002101", "Secret123");
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        Account.Modify.startChangePassword(settings, "13800002101");
        ChangePasswordActivity verify = next(settings);
        click(verify, R.id.btnCaptcha);
        passGeetest();
        type(verify, R.id.etCaptcha, smsCode(backend, "13800002101", 0));
        click(verify, R.id.btnNextStep);

        SetNewPasswordActivity password = next(verify);
        type(password, R.id.etPassword, "Changed456");
        click(password, R.id.btnCommit);
        Wait.until("changed", password::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Changed456", account.get("password"));
    }

    /** The signed-in user verifies the old phone, then binds a new one with its own SMS code. */
    @Test
    public void changesPhone() throws Exception {
        Map<String, Object> account = AccountApi.addAccount(backend, "13800002201", "Secret123");
        logIn("13800002201", "Secret123");
        ChangePhoneActivity verify = Robolectric.buildActivity(ChangePhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class).putExtra("extra_phone", "13800002201"))
                .setup().get();
        click(verify, R.id.btnCaptcha);
        passGeetest();
        type(verify, R.id.etCaptcha, smsCode(backend, "13800002201", 0));
        click(verify, R.id.btnNextStep);

        SetNewPhoneActivity phone = next(verify);
        type(phone, R.id.etPhone, "13900002202");
        click(phone, R.id.btnCaptcha);
        passGeetest();
        type(phone, R.id.etCaptcha, smsCode(backend, "13900002202", 0));
        click(phone, R.id.btnCommit);
        Wait.until("bound", phone::isFinishing);
        assertEquals("13900002202", account.get("phone"));
        verify.onActivityResult(112, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        assertEquals("13900002202", UserStatus.getUserPreferences().getString("userLastLoginId", null));
    }

    /** An expired session is renewed by token login and the request goes through; logout ends it. */
    @Test
    public void renewsExpiredSessionAndLogsOut() throws Exception {
        AccountApi.addAccount(backend, "13800002301", "Secret123");
        logIn("13800002301", "Secret123");
        backend.table(AccountApi.TGT).clear();
        backend.table(AccountApi.SESSIONS).clear();

        Throwable[] error = new Throwable[1];
        Account.Modify.getService().verifyModifySms(RuntimeEnvironment.getApplication(), "13800002301", "000000")
                .subscribe(e -> { }, e -> error[0] = e);
        Wait.until("the answer", () -> error[0] != null);
        assertTrue(backend.log.contains("POST BORROWER /api/v2/token-login"));
        assertEquals("短信验证码错误", error[0].getMessage());

        FastLogin.logout(RuntimeEnvironment.getApplication());
        Wait.until("logged out", () -> backend.log.contains("POST AUTH /auth-server/api/logout"));
        assertFalse(UserStatus.isReady());
        Wait.until("the session ended", () -> backend.table(AccountApi.TGT).isEmpty());
    }
}
