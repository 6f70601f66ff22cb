package com.solmero.android.borrow.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.ui.auth.insurance.ChoosePolicyCompanyActivity;
import com.solmero.android.borrow.ui.auth.insurance.CreatePolicyActivity;
import com.solmero.android.borrow.ui.auth.insurance.PolicyActivity;
import com.solmero.android.borrow.ui.auth.mobilecarrier.PhoneAuthActivity;
import com.solmero.android.borrow.ui.auth.mobilecarrier.PhoneAuthMsgCodeActivity;
import com.solmero.android.borrow.ui.auth.mobilecarrier.SetPhoneServicePwdActivity;
import com.solmero.android.borrow.ui.auth.subauth.BankAuthSmsCodeActivity;
import com.solmero.android.borrow.ui.auth.subauth.BankLoginTypeActivity;
import com.solmero.android.borrow.ui.auth.subauth.CreditAuthActivity;
import com.solmero.android.borrow.ui.auth.subauth.PublishCardBankListActivity;
import com.solmero.android.borrow.ui.auth.subauth.SalaryAuthActivity;
import com.solmero.android.borrow.ui.credit.IncreaseCreditActivity;
import com.solmero.android.borrow.ui.credit.creditcenter.CreditCenterAuthActivity;
import com.solmero.android.borrow.ui.credit.jd.AuthJDActivity;
import com.solmero.android.borrow.ui.credit.jd.AuthJDCaptchaActivity;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.main.loan.LoanConfirmFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIncreaseCreditFragment;
import com.solmero.android.borrow.ui.tools.PickCityActivity;
import com.solmero.android.borrow.web.BorrowerWebActivity;
import com.solmero.android.borrow.widget.MyBlockEditTextViewGroup;
import com.solmero.android.common.OttoBus;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.speedloan1.Program;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountApi;
import stub.backend.AuthApi;
import stub.backend.Backend;
import stub.backend.LoanApi;
import stub.backend.OcrApi;

/** Each authorisation, from its form to the state the stand-in holds, and the higher credit. */
@RunWith(RobolectricTestRunner.class)
public class AuthorisationTest {
    /** The clock of the screens' timers (polling, countdowns, progress): a second a step of the program. */
    private final TestScheduler clock = new TestScheduler();
    private Backend backend;
    private String phone;
    private Map<String, Object> borrower;
    private Map<String, Object> app;
    private Program program;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        phone = "1380000" + String.format("%04d", System.nanoTime() % 10000);
        backend = Backend.start();
        // signed in as the login leaves it: the session cookie, the user and the ready state
        String session = "auth-" + System.nanoTime();
        borrower = OcrApi.addBorrower(backend, session, phone);
        borrower.put("name", "张三");
        borrower.put("ssn", "110105199003071239");
        HttpUrl server = HttpUrl.parse(Backend.Server.BORROWER.url());
        OkCookieStore.getInstance().saveFromResponse(server, List.of(Cookie.parse(server, "SESSION=" + session)));
        NetworkFactory.removeHeader("Authorization");
        User user = new User();
        user.setAid((String) borrower.get("id"));
        user.setPhone(phone);
        user.setRealName("张三");
        UserStatus.setUser(user);
        UserStatus.setReady(true);
        // the approved application, whose credit may go higher
        long id = System.nanoTime();
        app = new HashMap<>(Map.of("id", id, "borrowerId", borrower.get("id"), "status", "L_CONFIRMING_LOAN",
                "authorizations", new HashMap<>()));
        backend.table(LoanApi.LOAN_APPS).put(String.valueOf(id), app);
        borrower.put("loanAppId", id);
        Utils.instance.setLoanAppId(id);
    }

    @After
    public void tearDown() {
        if (program != null) {
            program.close();
        }
        RxJavaPlugins.reset();
    }

    private void until(String what, BooleanSupplier condition) {
        program.until(what, () -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    private <T extends Activity> T until(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(program.top()));
        return type.cast(program.top());
    }

    private boolean authorized(String name) {
        return Boolean.TRUE.equals(((Map<?, ?>) app.get("authorizations")).get(name));
    }

    private String code(String key) {
        return (String) backend.table(AuthApi.CODES).get(key);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the higher-credit grid and taps the item of the code. */
    private IncreaseCreditActivity fromGrid(String code) {
        program = Program.start(new Intent(RuntimeEnvironment.getApplication(), IncreaseCreditActivity.class)
                .putExtra(IncreaseCreditActivity.Companion.getLOAN_APP_ID(), (long) app.get("id")));
        return tap((IncreaseCreditActivity) program.top(), code);
    }

    /** Taps the item of the code on the higher-credit grid. */
    private IncreaseCreditActivity tap(IncreaseCreditActivity grid, String code) {
        until("the item " + code, () -> item(grid.getWindow().getDecorView(), code) != null);
        item(grid.getWindow().getDecorView(), code).performClick();
        return grid;
    }

    private static View item(View view, String code) {
        if (view.getTag() instanceof Constants.AUTH_ITEM && code.equals(((Constants.AUTH_ITEM) view.getTag()).getCode())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = item(((ViewGroup) view).getChildAt(i), code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of a list that shows the text. */
    private void tapRow(String text) {
        until(text, () -> text(program.top().getWindow().getDecorView(), text) != null);
        View row = text(program.top().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        if (field instanceof MyEditText) {
            ((MyEditText) field).setText(text);
        } else {
            ((EditText) field).setText(text);
        }
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The carrier's service password, then the SMS code it sends; back to the authorisations. */
    @Test
    public void carrierWithServicePasswordAndSmsCode() {
        AuthApi.addAccount(backend, "telecom", phone, "135790").put("sms", true);
        program = Program.start(new Intent(RuntimeEnvironment.getApplication(), PhoneAuthActivity.class));
        type(program.top(), R.id.etServicePwd, "135790");
        click(program.top(), R.id.btnSubmit);
        PhoneAuthMsgCodeActivity step = until(PhoneAuthMsgCodeActivity.class);
        type(step, R.id.etMsgCode, code("telecom:" + phone));
        click(step, R.id.btnConfirm);
        until("the authorisations", () -> "AuthActivity".equals(program.top().getClass().getSimpleName()));
        assertTrue(authorized("TELECOM"));
    }

    /** A wrong SMS code is refused with the carrier's message and the field is cleared; a wrong password too. */
    @Test
    public void carrierRefusesAWrongCodeAndPassword() {
        AuthApi.addAccount(backend, "telecom", phone, "135790").put("sms", true);
        program = Program.start(new Intent(RuntimeEnvironment.getApplication(), PhoneAuthActivity.class));
        type(program.top(), R.id.etServicePwd, "135791");
        click(program.top(), R.id.btnSubmit);
        until("the password refused", () -> "服务密码错误".equals(toast()));
        type(program.top(), R.id.etServicePwd, "135790");
        click(program.top(), R.id.btnSubmit);
        PhoneAuthMsgCodeActivity step = until(PhoneAuthMsgCodeActivity.class);
        type(step, R.id.etMsgCode, "000000".equals(code("telecom:" + phone)) ? "111111" : "000000");
        click(step, R.id.btnConfirm);
        until("the code refused", () -> "短信验证码错误".equals(toast()));
        assertEquals("", ((MyEditText) step.findViewById(R.id.etMsgCode)).getText().toString());
        assertFalse(authorized("TELECOM"));
    }

    /** A forgotten service password is reset with the SMS code, and the new one opens the carrier. */
    @Test
    public void carrierServicePasswordReset() {
        AuthApi.addAccount(backend, "telecom", phone, "135790");
        program = Program.start(new Intent(RuntimeEnvironment.getApplication(), PhoneAuthActivity.class));
        click(program.top(), R.id.tvForgetPwd);
        SetPhoneServicePwdActivity reset = until(SetPhoneServicePwdActivity.class);
        type(reset, R.id.etMsgCode, code("telecom-reset:" + phone));
        type(reset, R.id.etNewPwd, "246802");
        click(reset, R.id.btnConfirmChange);
        PhoneAuthActivity again = until(PhoneAuthActivity.class);
        type(again, R.id.etServicePwd, "246802");
        click(again, R.id.btnSubmit);
        until("TELECOM", () -> authorized("TELECOM"));
    }

    /** The login form of the fund centre of the borrower's city. */
    @Test
    public void providentFundInTheBorrowersCity() {
        borrower.put("city", "上海市");
        AuthApi.addAccount(backend, "housefund-310100", "SH2018001", "fund123");
        fromGrid("ACCUMULATION_FUND_AGENCY");
        ProvidentFundActivity fund = until(ProvidentFundActivity.class);
        until("the form", () -> fund.findViewById(R.id.rvData) != null && ((ViewGroup) fund.findViewById(R.id.rvData)).getChildCount() == 2);
        ViewGroup form = fund.findViewById(R.id.rvData);
        ((MyEditText) form.getChildAt(0).findViewById(R.id.etInput)).setText("SH2018001");
        ((MyEditText) form.getChildAt(1).findViewById(R.id.etInput)).setText("fund123");
        click(fund, R.id.btnSubmit);
        until(IncreaseCreditActivity.class);
        assertTrue(authorized("ACCUMULATION_FUND_AGENCY"));
    }

    /** With no city known, one is picked; a hot city that the centre doesn't serve gives the code's message. */
    @Test
    public void socialSecurityInAPickedCity() {
        fromGrid("SOCIAL_SECURITY_AGENCY");
        SocialSecurityActivity social = until(SocialSecurityActivity.class);
        until("no city", () -> "未能获取您所在的城市，请手动选择".equals(toast()));
        click(social, R.id.llLocation);
        until(PickCityActivity.class);
        tapRow("杭州");
        until("the message", () -> "暂不支持该城市".equals(toast()));
        assertEquals("杭州", ((TextView) social.findViewById(R.id.tvCity)).getText().toString());
        click(social, R.id.llLocation);
        until(PickCityActivity.class);
        tapRow("深圳市");
        until("the form", () -> program.top() == social && social.findViewById(R.id.rvData) != null
                && ((ViewGroup) social.findViewById(R.id.rvData)).getChildCount() == 2);
        assertFalse(authorized("SOCIAL_SECURITY_AGENCY"));
    }

    /** A policy of a chosen insurer is bound and listed. */
    @Test
    public void insurancePolicyOfAChosenInsurer() {
        AuthApi.addAccount(backend, "pingan", "zhangsan01", "pa123456");
        fromGrid("INSURANCE_POLICY");
        PolicyActivity policies = until(PolicyActivity.class);
        click(policies, R.id.ivAdd);
        CreatePolicyActivity create = until(CreatePolicyActivity.class);
        click(create, R.id.ivChooseCompany);
        until(ChoosePolicyCompanyActivity.class);
        tapRow("中国平安");
        until("the insurer", () -> program.top() == create);
        type(create, R.id.etAccount, "zhangsan01");
        type(create, R.id.etPassword, "pa123456");
        click(create, R.id.btnSubmit);
        until("the policy listed", () -> program.top() == policies && text(policies.findViewById(R.id.rvPolicy), "中国平安") != null);
        assertTrue(authorized("INSURANCE_POLICY"));
    }

    /** The salary card's net bank, its SMS code, then the salary screen reports the authorisation. */
    @Test
    public void salaryThroughTheNetBankAndItsSmsCode() {
        String card = "6214830012345678";
        AuthApi.addAccount(backend, "CMB", card, "bank666").put("sms", true);
        fromGrid("REVENUE_EXPENDITURE");
        SalaryAuthActivity salary = until(SalaryAuthActivity.class);
        click(salary, R.id.rlChoiceBank);
        until(PublishCardBankListActivity.class);
        tapRow("招商银行");
        until("the bank", () -> program.top() == salary);
        type(salary, R.id.etBankCardNumber, card);
        click(salary, R.id.btnNextStep);
        BankLoginTypeActivity login = until(BankLoginTypeActivity.class);
        type(login, R.id.etNetBankPwd, "bank666");
        click(login, R.id.btnNextStep);
        BankAuthSmsCodeActivity sms = until(BankAuthSmsCodeActivity.class);
        type(sms, R.id.etSmsCode, code("CMB:" + card));
        click(sms, R.id.btnSubmit);
        until(IncreaseCreditActivity.class);
        assertEquals("授权成功", toast());
        assertTrue(authorized("REVENUE_EXPENDITURE"));
    }

    /** A credit card whose number shows its issuer, with the reserved phone; a mistyped one is refused. */
    @Test
    public void creditCardByItsElements() {
        Map<String, Object> card = AuthApi.addAccount(backend, "creditcard", "6225751234567893", "");
        card.put("name", "张三");
        card.put("cellphone", phone);
        fromGrid("CREDIT_CARD");
        CreditAuthActivity credit = until(CreditAuthActivity.class);
        // a mistyped number shows no issuer; its submit gets the refusal
        type(credit, R.id.etCreditCardNumber, "6225751234567890");
        click(credit, R.id.btnSubmit);
        until("the refusal", () -> "信用卡信息校验失败，请核对卡号和预留手机号".equals(toast()));
        type(credit, R.id.etCreditCardNumber, "6225751234567893");
        until("the issuer", () -> "招商银行".equals(((TextView) credit.findViewById(R.id.tvBankName)).getText().toString()));
        click(credit, R.id.btnSubmit);
        until(IncreaseCreditActivity.class);
        assertTrue(authorized("CREDIT_CARD"));
    }

    /** The JD login, then the SMS code JD sends: an empty code gives the code's message, a wrong one the server's. */
    @Test
    public void jdWithItsSmsCode() {
        AuthApi.addAccount(backend, "jingdong", "zhangsan_jd", "jd2020").put("sms", true);
        fromGrid("JINGDONG_AGENCY");
        AuthJDActivity jd = until(AuthJDActivity.class);
        type(jd, R.id.etLoginAccount, "zhangsan_jd");
        type(jd, R.id.etLoginPassword, "jd2020");
        click(jd, R.id.btnSubmit);
        AuthJDCaptchaActivity sms = until(AuthJDCaptchaActivity.class);
        click(sms, R.id.btnNextStep);
        assertEquals("请填写完整信息", toast());
        type(sms, R.id.etCaptcha, "000000".equals(code("jingdong:zhangsan_jd")) ? "111111" : "000000");
        click(sms, R.id.btnNextStep);
        until("the message", () -> "短信验证码错误".equals(((TextView) sms.findViewById(R.id.tvErrorText)).getText().toString()));
        assertFalse(authorized("JINGDONG_AGENCY"));

        type(sms, R.id.etCaptcha, code("jingdong:zhangsan_jd"));
        click(sms, R.id.btnNextStep);
        until(IncreaseCreditActivity.class);
        assertTrue(authorized("JINGDONG_AGENCY"));
    }

    /** The credit centre's login with its picture captcha and the 6-character identity code. */
    @Test
    public void creditCentreWithCaptchaAndIdentityCode() {
        AuthApi.addAccount(backend, "creditcenter", "zhangsan_pbc", "pbc2020").put("code", "A1B2C3");
        fromGrid("CREDIT_AGENCY");
        CreditCenterAuthActivity center = until(CreditCenterAuthActivity.class);
        until("the captcha", () -> backend.table(AuthApi.CAPTCHAS).get(borrower.get("id")) != null);
        MyBlockEditTextViewGroup blocks = center.findViewById(R.id.etCode);
        for (int i = 0; i < 6; i++) {
            ((EditText) blocks.getChildAt(i)).setText(String.valueOf("A1B2C3".charAt(i)));
        }
        type(center, R.id.etLoginAccount, "zhangsan_pbc");
        type(center, R.id.etLoginPassword, "pbc2020");
        String captcha = (String) backend.table(AuthApi.CAPTCHAS).get(borrower.get("id"));
        type(center, R.id.etPicCaptcha, "ABCD".equals(captcha) ? "EFGH" : "ABCD");
        click(center, R.id.btnSubmit);
        until("the captcha refused", () -> "图片验证码错误".equals(((TextView) center.findViewById(R.id.tvErrorText)).getText().toString()));
        String next = (String) backend.table(AuthApi.CAPTCHAS).get(borrower.get("id"));
        type(center, R.id.etPicCaptcha, next);
        click(center, R.id.btnSubmit);
        until(IncreaseCreditActivity.class);
        assertTrue(authorized("CREDIT_AGENCY"));
    }

    /** The education web form, opened with the borrower's JWT; it closes at its returnUrl. */
    @Test
    public void educationThroughItsWebForm() throws Exception {
        Map<String, Object> account = AccountApi.addAccount(backend, phone, "pw123456");
        account.put("borrowerId", borrower.get("id"));
        backend.table(AccountApi.TGT).put("TGT-" + phone, account.get("userId"));
        HttpUrl auth = HttpUrl.parse(Backend.Server.AUTH.url());
        OkCookieStore.getInstance().saveFromResponse(auth, List.of(Cookie.parse(auth, "CASTGC=TGT-" + phone)));
        fromGrid("EDUCATIONAL");
        BorrowerWebActivity page = until(BorrowerWebActivity.class);
        WebView web = Program.find(page.getWindow().getDecorView(), WebView.class);
        String url = web.getUrl();
        HttpUrl query = HttpUrl.parse("http://page/?" + url.substring(url.indexOf('?', url.indexOf('#')) + 1));
        // what the page's form sends
        new OkHttpClient().newCall(new Request.Builder().url(Backend.Server.CMS.url() + "mkt/common-workflow/api/education")
                .post(new FormBody.Builder().add("token", query.queryParameter("token"))
                        .add("loanAppId", query.queryParameter("loanAppId")).add("school", "复旦大学").add("degree", "本科").build())
                .build()).execute().close();
        assertTrue(authorized("EDUCATIONAL"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, query.queryParameter("returnUrl"));
        until(IncreaseCreditActivity.class);
    }

    /**
     * On the approval's home, an authorisation from the higher-credit grid enables the submit, which asks for
     * a higher credit; once the lender approves 40000, the borrower signs for it.
     */
    @Test
    public void higherCreditAfterAnAuthorisation() {
        AuthApi.addAccount(backend, "jingdong", "zhangsan_jd", "jd2020");
        app.put("approvedLoanAmount", 30000L);
        app.put("approvedTime", System.currentTimeMillis());
        program = LoanHomeTest.home();
        LoanHomeTest.shown(program, LoanConfirmFragment.class).getView().findViewById(R.id.ivGoIncreaseCredit).performClick();
        IncreaseCreditActivity grid = tap(until(IncreaseCreditActivity.class), "JINGDONG_AGENCY");
        assertFalse(grid.findViewById(R.id.btnSubmitIncreaseCredit).isEnabled());
        AuthJDActivity jd = until(AuthJDActivity.class);
        type(jd, R.id.etLoginAccount, "zhangsan_jd");
        type(jd, R.id.etLoginPassword, "jd2020");
        click(jd, R.id.btnSubmit);
        until("the submit", () -> program.top() == grid && grid.findViewById(R.id.btnSubmitIncreaseCredit).isEnabled());
        click(grid, R.id.btnSubmitIncreaseCredit);
        LoanHomeTest.shown(program, LoanIncreaseCreditFragment.class);
        assertEquals("L_INCREASE_CREDIT", app.get("status"));

        LoanApi.decide(backend, phone, "approve", 40000);
        OttoBus.post("ACTION_RELOAD_CURRENT", "");
        LoanHomeTest.signsAfterTheReview(program, 40000L, app);
    }
}
