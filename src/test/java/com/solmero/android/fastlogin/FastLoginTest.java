package com.solmero.android.fastlogin;

import static com.solmero.android.account.AccountTesting.click;
import static com.solmero.android.account.AccountTesting.next;
import static com.solmero.android.account.AccountTesting.passGeetest;
import static com.solmero.android.account.AccountTesting.smsCode;
import static com.solmero.android.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;

import com.solmero.android.Wait;
import com.solmero.android.account.Account;
import com.solmero.android.account.AccountTesting;
import com.solmero.android.account.login.LoginActivity;
import com.solmero.android.fastlogin.ui.FastLoginActivity;
import com.solmero.android.fastlogin.utils.JwtTokenDecoder;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountApi;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountTesting.setUp();
        // animations off, as in the developer options: the button's 60 s countdown ring doesn't run the clock on
        ValueAnimator.setDurationScale(0);
    }

    /** Job 19: the login screen's fast login link (drm-sdk://fastlogin.drm/login): phone, Geetest, SMS code (a wrong
     *  one is refused); the JWT is kept and is the borrower's session. */
    @Test
    public void logsInBySmsCode() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Account.Login.startLogin(from);
        LoginActivity login = next(from);
        click(login, R.id.btnFastLogin);
        FastLoginActivity screen = next(login);
        type(screen, R.id.edtUsername, "13800001901");
        click(screen, R.id.btnSmsCaptcha);
        passGeetest();
        String code = smsCode(backend, "13800001901", 0);

        type(screen, R.id.edtCaptcha, "000000");
        click(screen, R.id.btnLogin);
        Wait.until("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.edtCaptcha, code);
        click(screen, R.id.btnLogin);
        Wait.until("logged in", screen::isFinishing);

        String jwt = FastLogin.getLastToken();
        assertTrue(UserStatus.isReady());
        assertEquals(JwtTokenDecoder.decode(jwt).getAID(), UserStatus.getUser().getAid());
        assertEquals("13800001901", UserStatus.getUser().getPhone());
        assertNotNull(AccountApi.borrower(backend, jwt));
    }
}
