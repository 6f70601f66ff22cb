package com.solmero.android.account;

import static com.solmero.android.account.AccountTesting.click;
import static com.solmero.android.account.AccountTesting.next;
import static com.solmero.android.account.AccountTesting.passGeetest;
import static com.solmero.android.account.AccountTesting.smsCode;
import static com.solmero.android.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solmero.android.Wait;
import com.solmero.android.account.login.LoginActivity;
import com.solmero.android.account.register.CaptchaActivity;
import com.solmero.android.account.register.CreatePasswordActivity;
import com.solmero.android.account.register.ForgetPasswordActivity;
import com.solmero.android.account.register.RegisterActivity;
import com.solmero.android.account.register.ResetPasswordActivity;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.backend.AccountApi;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountTesting.setUp();
    }

    /** From the login screen's menu: phone, Geetest, SMS code (a wrong one is refused), then a voice code
     *  instead, a password; the new account is logged in. */
    @Test
    public void registersAndLogsIn() throws Exception {
        LoginActivity login = AccountTesting.openLogin();
        shadowOf(login).clickMenuItem(R.id.action_register);
        RegisterActivity register = next(login);
        type(register, R.id.etAccount, "13800001801");
        click(register, R.id.btnRegister);
        passGeetest();

        CaptchaActivity captcha = next(register);
        smsCode(backend, "13800001801", 0);
        type(captcha, R.id.etCaptcha, "000000");
        click(captcha, R.id.btnNextStep);
        Wait.until("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        click(captcha, R.id.btnCaptcha);
        Wait.until("the menu", () -> captcha.getSupportFragmentManager().findFragmentByTag("bottomMenuDialog") != null);
        ((android.support.v4.app.DialogFragment) captcha.getSupportFragmentManager().findFragmentByTag("bottomMenuDialog"))
                .getDialog().findViewById(R.id.btnVoiceCaptcha).performClick();
        String voiceCode = smsCode(backend, "13800001801", 1);
        assertTrue(AccountApi.smsLog(backend, "13800001801").get(1).startsWith("REGISTER:VOICE:"));
        type(captcha, R.id.etCaptcha, voiceCode);
        click(captcha, R.id.btnNextStep);

        CreatePasswordActivity password = next(captcha);
        type(password, R.id.etPassword, "Newpass123");
        click(password, R.id.btnSubmit);
        Wait.until("registered and logged in", password::isFinishing);
        assertTrue(UserStatus.isReady());
        @SuppressWarnings("unchecked")
        Map<String, Object> account = (Map<String, Object>) backend.table(AccountApi.ACCOUNTS).get(UserStatus.getUser().getAid());
        assertEquals("13800001801", account.get("phone"));
        assertEquals("Newpass123", account.get("password"));
    }

    /** From the login screen's "forgot password": phone, Geetest, SMS code, a new password (a weak one is
     *  refused with the rules); the user is logged in with it. */
    @Test
    public void resetsForgottenPassword() throws Exception {
        Map<String, Object> account = AccountApi.addAccount(backend, "13800002001", "Forgotten1");
        LoginActivity login = AccountTesting.openLogin();
        click(login, R.id.btnForgetPassword);
        ForgetPasswordActivity forget = next(login);
        type(forget, R.id.etAccount, "13800002001");
        click(forget, R.id.btnNextStep);
        passGeetest();

        CaptchaActivity captcha = next(forget);
        type(captcha, R.id.etCaptcha, smsCode(backend, "13800002001", 0));
        click(captcha, R.id.btnNextStep);

        ResetPasswordActivity reset = next(captcha);
        type(reset, R.id.etPassword, "weak");
        click(reset, R.id.btnSubmit);
        assertEquals("密码为8-16位，须包含大写字母、小写字母和数字", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.etPassword, "Remember2");
        click(reset, R.id.btnSubmit);
        Wait.until("reset and logged in", reset::isFinishing);
        assertEquals("Remember2", account.get("password"));
        assertEquals(account.get("userId"), UserStatus.getUser().getAid());
    }
}
