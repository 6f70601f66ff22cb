package com.solmero.android.borrow.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.Wait;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.ui.loan.LoanPrepareFundFragment;
import com.solmero.android.borrow.ui.loan.LoanWithdrawFragment;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.borrow.ui.main.loan.LoanConfirmBFragment;
import com.solmero.android.borrow.ui.main.loan.LoanConfirmFragment;
import com.solmero.android.borrow.ui.webview.WebControllerActivity;
import com.solmero.android.borrow.ui.webview.WebViewActivity;
import com.solmero.android.borrow.util.ABTestHelper;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.widgets.MyEditText;
import com.solmero.speedloan1.Program;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import stub.backend.AccountApi;
import stub.backend.Backend;
import stub.backend.ServicesApi;
import stub.backend.SignApi;

@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private Map<String, Object> borrower;
    private Map<String, Object> app;
    private Program program;

    @Before
    public void setUp() throws Exception {
        borrower = LoanHomeTest.signIn("1381111" + (System.nanoTime() % 10000));
        LoanHomeTest.certified(borrower);
        app = LoanHomeTest.application(borrower, "L_CONFIRMING_LOAN", null);
        app.put("approvedLoanAmount", 30000L);
        app.put("approvedTime", System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        program.close();
        Backend.get().table(ServicesApi.BREAKERS).remove("usingNewIncreaseCreditEntry");
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** What the screen counts down: the approval of setUp, valid for 7 days. */
    private static void sevenDaysLeft(Fragment screen) {
        String left = text(screen, R.id.tvSignTimeLeft);
        assertTrue(left, left.startsWith("6天23小时"));
    }

    /** On the approval's home the borrower picks 12 months and signs up: the withdraw screen. */
    public static Fragment signFor12Months(Program program, Fragment confirm) {
        TextView duration = confirm.getView().findViewById(R.id.tvLoanDuration);
        program.until("the terms", duration::hasOnClickListeners);
        duration.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NumberPicker picker = popup.getContentView().findViewById(R.id.numberPicker);
        picker.setValue(List.of(picker.getDisplayedValues()).indexOf("12"));
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
        confirm.getView().findViewById(R.id.btnSignContract).performClick();
        return LoanHomeTest.shown(program, LoanWithdrawFragment.class);
    }

    /**
     * On the approved loan's home the borrower picks 12 months and signs up; the plan the stand-in
     * computes shows; the wallet page signs on the address the bridge gives it, then withdraws. Each screen counts
     * down the approval's validity; the prepare-fund screen shows when the loan was withdrawn.
     */
    @Test
    public void pickTermSeeThePlanSignAndWithdraw() throws Exception {
        program = LoanHomeTest.home();
        Fragment confirm = LoanHomeTest.shown(program, LoanConfirmFragment.class);
        sevenDaysLeft(confirm);
        Fragment withdraw = signFor12Months(program, confirm);
        double monthly = (double) SignApi.plan(30000, 12, 0).get(0).get("totalAmount");
        program.until("the plan", () -> ((TextView) withdraw.getView().findViewById(R.id.tvMonthlyPayAmount)).length() > 0);
        assertEquals(StringFormatter.formatMoneyYuan(monthly),
                ((TextView) withdraw.getView().findViewById(R.id.tvMonthlyPayAmount)).getText().toString());
        assertEquals(12, app.get("confirmedMaturity"));
        sevenDaysLeft(withdraw);

        Map<String, Object> account = AccountApi.addAccount(Backend.get(), (String) borrower.get("cellphone"), "pw123456");
        account.put("borrowerId", borrower.get("id"));
        Backend.get().table(AccountApi.TGT).put("TGT-sign", account.get("userId"));
        HttpUrl auth = HttpUrl.parse(Backend.Server.AUTH.url());
        OkCookieStore.getInstance().saveFromResponse(auth, List.of(Cookie.parse(auth, "CASTGC=TGT-sign")));
        withdraw.getView().findViewById(R.id.btnWithdraw).performClick();
        program.until(WebControllerActivity.class);
        WebView wallet = program.webView();
        // what the wallet page's script does: asks the bridge for the signing page and opens it, closing at its callback
        JSONObject ask = new JSONObject().put("handlerName", "UL_getNativeData").put("callbackId", "cb_1").put("data",
                new JSONObject().put("type", "guarantee").put("data", new JSONObject().put("loanId", app.get("id"))).toString());
        Shadows.shadowOf(wallet).getWebViewClient().shouldOverrideUrlLoading(wallet, "yy://return/" + Uri.encode(new JSONArray().put(ask).toString()));
        String js = Shadows.shadowOf(wallet).getLastEvaluatedJavascript();
        JSONObject answer = new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0));
        String signPage = new JSONObject(answer.getString("responseData")).getString("url");
        Program.callFromPage(wallet, "DR_OpenNewPage", new JSONObject().put("type", "blockUrlAction").put("data", new JSONObject()
                .put("url", signPage).put("blockUrl", Uri.parse(signPage).getQueryParameter("callbackPage"))).toString());
        program.until("the signing page", () -> program.webView() != wallet);
        WebView sign = program.webView();
        Shadows.shadowOf(sign).getWebViewClient().shouldOverrideUrlLoading(sign, Program.location("POST", signPage.replace("index.html", "sign")));
        program.until("the wallet page", () -> program.webView() == wallet);
        assertTrue(Shadows.shadowOf(wallet).getLastEvaluatedJavascript().contains("UL_nativeSendDataToJs"));
        Program.location("POST", wallet.getUrl().replace("index.html#/", "withdraw"));
        Shadows.shadowOf(wallet).getWebViewClient().shouldOverrideUrlLoading(wallet, "https://closewindow");
        program.until(MainActivity.class);
        Fragment fund = LoanHomeTest.shown(program, LoanPrepareFundFragment.class);
        sevenDaysLeft(fund);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date((long) app.get("confirmLoanTime"))),
                text(fund, R.id.tvApprovedTime));
    }

    /** The variant that the CMS's AB switch gives some loans: the approved amount and term are signed as they stand. */
    @Test
    public void abSwitchGivesTheVariantThatSignsTheApprovedTerms() {
        Backend.get().table(ServicesApi.BREAKERS).put("usingNewIncreaseCreditEntry", Map.of("name", "usingNewIncreaseCreditEntry",
                "value", true, "customFieldJson", Map.of("lastDigitOfId", "0,1,2,3,4,5,6,7,8,9")));
        // the switches as an earlier run of the app left them
        ABTestHelper.fetchBreakers(RuntimeEnvironment.getApplication());
        Wait.until("the switches", () -> ABTestHelper.isUsingNewIncreaseCredit(RuntimeEnvironment.getApplication(), String.valueOf(app.get("id"))));
        program = LoanHomeTest.home();
        Fragment confirm = LoanHomeTest.shown(program, LoanConfirmBFragment.class);
        program.until("the terms", () -> ((TextView) confirm.getView().findViewById(R.id.tvLoanDuration)).length() > 0);
        // the amount dialog, confirmed before an amount is picked, leaves the terms as they stand
        program.until("the amounts loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        confirm.getView().findViewById(R.id.btnChangeAmount).performClick();
        program.until("the amounts", () -> options(confirm) != null && options(confirm).getView() != null);
        options(confirm).getView().findViewById(R.id.btnSubmit).performClick();
        confirm.getView().findViewById(R.id.btnSignContract).performClick();
        LoanHomeTest.shown(program, LoanWithdrawFragment.class);
        assertEquals(30000L, app.get("confirmedAmount"));
    }

    private static Fragment options(Fragment confirm) {
        return confirm.getFragmentManager().findFragmentByTag("LoanConfirmOptionsDialogFragment");
    }

    /** A wrong card number and a wrong SMS code get their messages; the right code binds the card. */
    @Test
    public void bindCardWithItsSmsCode() {
        app.put("status", "L_CONTRACT");
        program = Program.start(new Intent().setClassName("com.solmero.speedloan1", SignActivity.class.getName()));
        program.until(SignActivity.class).findViewById(R.id.ivAddCard).performClick();
        BindCardActivity bind = program.until(BindCardActivity.class);
        ((MyEditText) bind.findViewById(R.id.etCardsPhoneNumber)).setText("13911112222");
        ((MyEditText) bind.findViewById(R.id.etBankCardNumber)).setText("6222021234567890124");
        bind.findViewById(R.id.btnConfirmBind).performClick();
        program.until("the card number refused", () -> "银行卡号有误，请核对后重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((MyEditText) bind.findViewById(R.id.etBankCardNumber)).setText("6222021234567890128");
        bind.findViewById(R.id.btnConfirmBind).performClick();
        ProtocolBindCardActivity sms = program.until(ProtocolBindCardActivity.class);
        ((MyEditText) sms.findViewById(R.id.etCaptcha)).setText("000000");
        sms.findViewById(R.id.btnConfirm).performClick();
        program.until("the code refused", () -> "短信验证码错误，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((MyEditText) sms.findViewById(R.id.etCaptcha)).setText(AccountApi.lastCode(Backend.get(), "13911112222"));
        sms.findViewById(R.id.btnConfirm).performClick();
        SignActivity sign = program.until(SignActivity.class);
        program.until("the card", () -> ((TextView) sign.findViewById(R.id.tvTailNumber)).length() > 0);
        assertEquals("尾号 0128", ((TextView) sign.findViewById(R.id.tvTailNumber)).getText().toString());
        assertTrue(((Number) borrower.get("bankAccountNum")).intValue() == 1);
    }

    /**
     * The personal information with bad debt answered yes can be submitted once the two counts are typed last; the loan
     * notice opens in a page that a rotation keeps.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void personalInfoAndLoanNotice() {
        app.put("status", "L_CONTRACT");
        ((Map<String, Object>) app.get("materials")).put("ULOAN_SIGN", Map.of("ULOAN_SIGN_info", Map.of("person_hukouType", "URBAN",
                "job_occupation", "OFFICER", "finance_incomeSource", List.of("SALARY"), "loan_provideCreditReport", "TRUE",
                "finance_delinquent180Amt", "5000")));
        Utils.instance.setLoanAppId((Long) app.get("id"));
        program = Program.start(new Intent().setClassName("com.solmero.speedloan1", SignActivity.class.getName()));
        SignActivity sign = program.until(SignActivity.class);
        program.until("the personal information", () -> "已完善".equals(((TextView) sign.findViewById(R.id.tvPersonalCompleted)).getText().toString()));
        sign.findViewById(R.id.rlCompletePersonalInfo).performClick();
        PersonalInfoActivity info = program.until(PersonalInfoActivity.class);
        info.findViewById(R.id.tvPromise).performClick();
        ((TextView) info.findViewById(R.id.badDebtLastSixMonth)).setText("1");
        ((TextView) info.findViewById(R.id.badDebtCountLastSixMonth)).setText("2");
        assertTrue(info.findViewById(R.id.btnSubmit).isEnabled());

        program.back();
        program.until(SignActivity.class).findViewById(R.id.tvDetails).performClick();
        WebViewActivity notice = program.until(WebViewActivity.class);
        Robolectric.buildActivity(WebViewActivity.class, notice.getIntent()).setup().recreate();
    }
}
