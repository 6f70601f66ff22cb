package com.solmero.android.account;

import static com.solmero.android.account.AccountTesting.click;
import static com.solmero.android.account.AccountTesting.next;
import static com.solmero.android.account.AccountTesting.passGeetest;
import static com.solmero.android.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.Wait;
import com.solmero.android.account.login.LoginActivity;
import com.solmero.android.account.login.ThirdPartyBindActivity;
import com.solmero.android.account.utils.LoginSmsDialog;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.backend.AccountApi;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountTesting.setUp();
    }

    private void login(LoginActivity screen, String phone, String password) {
        type(screen, R.id.edtUsername, phone);
        type(screen, R.id.edtPassword, password);
        click(screen, R.id.btnLogin);
    }

    /** The login action opens the login screen; phone and password log the user in and keep the session. */
    @Test
    public void logsInWithPassword() throws Exception {
        Map<String, Object> account = AccountApi.addAccount(backend, "13800001601", "Secret123");
        LoginActivity screen = AccountTesting.openLogin();
        login(screen, "13800001601", "Secret123");

        Wait.until("logged in", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(UserStatus.isReady());
        assertEquals(account.get("userId"), UserStatus.getUser().getAid());
        assertEquals(account.get("userId"), backend.table(AccountApi.TOKENS).get(UserStatus.getToken()));
        assertEquals("13800001601", UserStatus.getUserPreferences().getString("userLastLoginId", null));
    }

    /** An empty field and a wrong password give their messages; the third failure asks for the Geetest check. */
    @Test
    public void wrongPasswordsLeadToGeetest() throws Exception {
        AccountApi.addAccount(backend, "13800001602", "Secret123");
        LoginActivity screen = AccountTesting.openLogin();
        login(screen, "", "Secret123");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        for (int i = 1; i <= 3; i++) {
            login(screen, "13800001602", "Wrong" + i);
            int failures = i;
            Wait.until("failure " + i, () -> ShadowToast.shownToastCount() == failures + 1);
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        }
        login(screen, "13800001602", "Secret123");
        passGeetest();
        Wait.until("logged in", screen::isFinishing);
        assertTrue(UserStatus.isReady());
    }

    /** On another device than last time, the login asks for the SMS code sent to the phone; a wrong code is refused. */
    @Test
    public void newDeviceNeedsSmsCode() throws Exception {
        Map<String, Object> account = AccountApi.addAccount(backend, "13800001603", "Secret123");
        account.put("device", "another-phone");
        LoginActivity screen = AccountTesting.openLogin();
        login(screen, "13800001603", "Secret123");
        Wait.until("the SMS dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginSmsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Wait.until("the code", () -> AccountApi.lastCode(backend, "13800001603") != null);

        confirmCode(dialog, "000000");
        Wait.until("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        confirmCode(dialog, AccountApi.lastCode(backend, "13800001603"));
        Wait.until("logged in", screen::isFinishing);
        assertTrue(UserStatus.isReady());
    }

    private static void confirmCode(Dialog dialog, String code) {
        ((com.solmero.android.widgets.MyEditText) dialog.findViewById(R.id.etCaptcha)).setText(code);
        dialog.findViewById(R.id.btnPositive).performClick();
    }

    /** A Weibo account that is no member yet is bound to an existing account, then logs in by itself. */
    @Test
    public void bindsWeiboAccount() throws Exception {
        AccountApi.addAccount(backend, "13800001701", "Secret123");
        LoginActivity screen = AccountTesting.openLogin();
        click(screen, R.id.btnSinaLogin);
        Bundle weibo = new Bundle();
        weibo.putString("uid", "weibo-42");
        weibo.putString("access_token", "wb-token");
        weibo.putString("expires_in", "3600");
        screen.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtras(weibo));

        ThirdPartyBindActivity bind = next(screen);
        click(bind, R.id.btnBindAccount);
        LoginActivity bindLogin = next(bind);
        login(bindLogin, "13800001701", "Secret123");
        Wait.until("bound and logged in", bindLogin::isFinishing);
        assertTrue(UserStatus.isReady());

        UserStatus.clearSession();
        LoginActivity again = AccountTesting.openLogin();
        click(again, R.id.btnSinaLogin);
        again.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtras(weibo));
        Wait.until("logged in with Weibo", again::isFinishing);
        assertTrue(UserStatus.isReady());
    }
}
