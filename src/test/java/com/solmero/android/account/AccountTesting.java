package com.solmero.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.geetest.gt3unbindsdk.Bind.GeetestPage;
import com.solmero.android.Wait;
import com.solmero.android.account.login.LoginActivity;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.borrow.service.ULoanModifyService;
import com.solmero.android.borrow.service.ULoanRegisterService;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.encrypt.EncryptUtils;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.AccountApi;
import stub.backend.Backend;

/** The account screens as a person uses them, against the backend stand-in (test helper). */
public final class AccountTesting {
    private AccountTesting() {
    }

    /** What the Application sets up for the account modules, logged out. */
    public static Backend setUp() throws Exception {
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        UrlBuilder.setBaseUrl(app.getString(com.solmero.speedloan1.R.string.BORRWER_SERVER));
        AuthUrlBuilder.setBaseUrl(app.getString(com.solmero.speedloan1.R.string.AUTH_SERVER));
        com.solmero.android.fastlogin.utils.AuthUrlBuilder.setBaseUrl(app.getString(com.solmero.speedloan1.R.string.AUTH_SERVER));
        EncryptUtils.setRsaFileName("dr.pem");
        // the account services that BorrowApplication.initAccount sets
        Account.Register.setService(new ULoanRegisterService());
        Account.Modify.setService(new ULoanModifyService());
        UserStatus.clearSession();
        OkCookieStore.getInstance().removeAllCookies();
        return backend;
    }

    /** The login screen as another screen of the app opens it. */
    public static LoginActivity openLogin() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Account.Login.startLogin(from);
        return next(from);
    }

    /** Opens the screen of an intent as Android resolves it from the manifest. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<T> screen = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the activity started last. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Wait.until("a next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    public static void type(Activity screen, int id, String text) {
        ((MyEditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    /** The Geetest dialog comes up and the person passes it. */
    public static void passGeetest() {
        Wait.until("the Geetest dialog", GeetestPage::isShown);
        GeetestPage.pass();
    }

    /** Logs the account in on the login screen, as the user does. */
    public static void logIn(String phone, String password) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Account.Login.startLogin(from);
        Activity login = next(from);
        type(login, R.id.edtUsername, phone);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        Wait.until("logged in", login::isFinishing);
    }

    /** Waits for the SMS code that the backend sent last to the phone, after the ones sent before. */
    public static String smsCode(Backend backend, String phone, int sentBefore) {
        Wait.until("the SMS code", () -> AccountApi.smsLog(backend, phone).size() > sentBefore);
        return AccountApi.lastCode(backend, phone);
    }
}
