package com.solmero.android.fastlogin;

import static com.solmero.android.account.AccountTesting.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.widget.TextView;

import com.geetest.gt3unbindsdk.Bind.GeetestPage;
import com.solmero.android.account.AccountTesting;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.borrow.ui.main.MainFragment;
import com.solmero.android.drprotection.gesture.CreateGestureActivity;
import com.solmero.android.fastlogin.ui.FastLoginActivity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.speedloan1.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;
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

    /** The native home's loan button, logged out, opens fast login: phone, Geetest, SMS code (a wrong one is
     *  refused); the JWT is the borrower's session and the next request's auth-jwt, the home shows the borrower, and
     *  the app lock's gesture is set up next. */
    @Test
    public void logsInBySmsCodeFromTheHome() throws Exception {
        Program program = Program.start(new Intent().setClassName("com.solmero.speedloan1",
                "com.solmero.android.borrow.ui.WelcomeActivity"));
        MainActivity home = program.until(MainActivity.class);
        LoanHomeTest.shown(program, MainFragment.class).getView().findViewById(R.id.btnLoan).performClick();
        FastLoginActivity screen = program.until(FastLoginActivity.class);
        ((MyEditText) screen.findViewById(R.id.edtUsername)).setText("13800001901");
        screen.findViewById(R.id.btnSmsCaptcha).performClick();
        program.until("the Geetest dialog", GeetestPage::isShown);
        GeetestPage.pass();
        String code = smsCode(backend, "13800001901", 0);

        ((MyEditText) screen.findViewById(R.id.edtCaptcha)).setText("000000");
        screen.findViewById(R.id.btnLogin).performClick();
        program.until("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((MyEditText) screen.findViewById(R.id.edtCaptcha)).setText(code);
        screen.findViewById(R.id.btnLogin).performClick();
        program.until(CreateGestureActivity.class);

        String jwt = FastLogin.getLastToken();
        assertEquals(jwt, UserStatus.getJwtToken());
        assertNotNull(AccountApi.borrower(backend, jwt));
        Request[] sent = new Request[1];
        NetworkFactory.getClient().newBuilder().addNetworkInterceptor(chain -> chain.proceed(sent[0] = chain.request()))
                .build().newCall(new Request.Builder().url(Backend.Server.BORROWER.url()).build()).execute().close();
        assertEquals(jwt, sent[0].header("auth-jwt"));
        TextView phone = home.findViewById(com.solmero.android.borrow.R.id.tvPhoneNumber);
        program.until("the borrower's phone", () -> "138 0000 1901".contentEquals(phone.getText()));
        program.close();
    }
}
