package com.solmero.android.account;

import static com.solmero.android.account.AccountTesting.click;
import static com.solmero.android.account.AccountTesting.next;
import static com.solmero.android.account.AccountTesting.passGeetest;
import static com.solmero.android.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solmero.android.Wait;
import com.solmero.android.account.login.LoginActivity;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private LoginActivity openLogin() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Account.Login.startLogin(from);
        return next(from);
    }

    private void login(LoginActivity screen, String phone, String password) {
        type(screen, R.id.edtUsername, phone);
        type(screen, R.id.edtPassword, password);
        click(screen, R.id.btnLogin);
    }

    /** Job 16: the login action opens the login screen; phone and password log the user in and keep the session. */
    @Test
    public void logsInWithPassword() throws Exception {
        Map<String, Object> account = AccountApi.addAccount(backend, "13800001601", "Secret123");
        LoginActivity screen = openLogin();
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
        LoginActivity screen = openLogin();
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
}
