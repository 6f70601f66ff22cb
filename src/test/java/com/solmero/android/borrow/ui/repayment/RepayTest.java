package com.solmero.android.borrow.ui.repayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.coupon.CouponListActivity;
import com.solmero.android.borrow.ui.coupon.CouponListPopupActivity;
import com.solmero.android.borrow.ui.dialog.SmsCodeDialog;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.main.loan.LoanRepaymentFragment;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.dialog.LoadingDialog;
import com.solmero.android.widgets.MyEditText;
import com.solmero.speedloan1.Program;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.AccountApi;
import stub.backend.Backend;
import stub.backend.LoanApi;
import stub.backend.RepayApi;
import stub.backend.SignApi;

@RunWith(RobolectricTestRunner.class)
public class RepayTest {
    private static final long DAY = 24L * 3600 * 1000;
    private Map<String, Object> borrower;
    private Map<String, Object> app;
    private Program program;

    /** A borrower whose 12000 yuan over 12 months was issued two days ago, with a fast-pay card and a custody account. */
    public static Map<String, Object> repaying(Map<String, Object> borrower) {
        LoanHomeTest.certified(borrower);
        Map<String, Object> app = LoanHomeTest.application(borrower, "L_ISSUE", "ISSUED");
        app.put("loanId", app.get("id"));
        app.put("confirmedAmount", 12000L);
        app.put("confirmedMaturity", 12);
        app.put("loanStartDate", System.currentTimeMillis() - 2 * DAY);
        Map<String, Object> card = new HashMap<>(Map.of("bankName", "中国工商银行", "bankCardNum", "6222021234567890128",
                "reservedPhone", borrower.get("cellphone"), "singleMaxLimit", "50000", "dailyLimit", "50000", "accountId", 100001L));
        Backend.get().table(SignApi.CARDS).put((String) borrower.get("id"), new ArrayList<>(List.of(card)));
        borrower.put("fastPay", card.get("bankCardNum"));
        borrower.put("deposit", new HashMap<>(Map.of("depositAccountStatus", "SUCCESS", "protocolStatus", "VERIFIED_OK")));
        return app;
    }

    @Before
    public void setUp() throws Exception {
        borrower = LoanHomeTest.signIn("1362222" + (System.nanoTime() % 10000));
        app = repaying(borrower);
    }

    @After
    public void tearDown() {
        program.close();
    }

    private LoanRepaymentFragment repaymentHome() {
        program = LoanHomeTest.home();
        return (LoanRepaymentFragment) LoanHomeTest.shown(program, LoanRepaymentFragment.class);
    }

    /** The current instalment's payment screen, from the repayment home's pay button. */
    private RepaymentActivity currentBill() {
        View home = repaymentHome().getView();
        program.until("the instalment", () -> text(home, R.id.tvCurrentPayAmount).length() > 0);
        home.findViewById(R.id.btnPayCurrentBill).performClick();
        return program.until(RepaymentActivity.class);
    }

    /** When the instalment falls due: the issue day of each following month. */
    private long dueDate(int instalment) {
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis((long) app.get("loanStartDate"));
        due.add(Calendar.MONTH, instalment);
        return due.getTimeInMillis();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Pays on the repayment screen from the card it shows, and confirms with the code the stand-in sent, first a wrong one. */
    private RepaymentResultActivity payWithSmsCode(RepaymentActivity pay) {
        program.until("the card", () -> text(pay, R.id.tvBankNameAndTail).length() > 0);
        pay.findViewById(R.id.btnRepayment).performClick();
        program.until("the SMS code dialog", () -> pay.getSupportFragmentManager().findFragmentByTag("smsCodeDialog") != null);
        View sms = ((SmsCodeDialog) pay.getSupportFragmentManager().findFragmentByTag("smsCodeDialog")).getView();
        ((MyEditText) sms.findViewById(R.id.etCaptcha)).setText("000000");
        sms.findViewById(R.id.btnConfirm).performClick();
        program.until("the code refused", () -> "短信验证码错误，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((MyEditText) sms.findViewById(R.id.etCaptcha)).setText(AccountApi.lastCode(Backend.get(), (String) borrower.get("cellphone")));
        sms.findViewById(R.id.btnConfirm).performClick();
        return program.until(RepaymentResultActivity.class);
    }

    /** The current instalment paid in part with a 20 yuan coupon; the balance, the plan and the history follow. */
    @Test
    public void payTheInstalmentWithACouponAndSeePlanAndHistory() {
        RepayApi.grantCoupon(Backend.get(), borrower, 20, 30);
        double instalment = (double) SignApi.plan(12000, 12, 0).get(0).get("totalAmount");
        RepaymentActivity pay = currentBill();
        program.until("the coupons", () -> "1张可用".equals(text(pay, R.id.txtCouponAmount)));
        ((MyEditText) pay.findViewById(R.id.etAmount)).setText("1000");
        pay.findViewById(R.id.txtCouponAmount).performClick();
        RecyclerView coupons = program.until(CouponListPopupActivity.class).findViewById(R.id.list);
        program.until("the coupon", () -> coupons.getChildCount() == 1);
        coupons.getChildAt(0).performClick();
        program.until(RepaymentActivity.class);
        assertEquals("-20", text(pay, R.id.txtCouponAmount));
        assertEquals("实付980.00元，确认还款", text(pay, R.id.btnRepayment));

        RepaymentResultActivity result = payWithSmsCode(pay);
        assertEquals("还款成功", text(result, R.id.tvResult));
        assertEquals("本次还款1,000.00元\n本期还需还款" + StringFormatter.formatMoney(instalment - 1000) + "元",
                text(result, R.id.tvRepaymentDesc));
        assertEquals(1000.0, (double) app.get("repaid"), 0.001);

        program.back().back();
        Fragment again = LoanHomeTest.shown(program, LoanRepaymentFragment.class);
        again.getView().findViewById(R.id.tvCheckPaymentPlan).performClick();
        LinearLayout plan = program.until(PaymentPlanActivity.class).findViewById(R.id.llPaymentPlan);
        program.until("the plan", () -> plan.getChildCount() == 23);
        assertEquals(StringFormatter.formatMoneyYuan(instalment), text(plan.getChildAt(0), R.id.tvPaymentAmount));
        assertEquals("第12期 " + FormatterUtil.formatDate(dueDate(12)), text(plan.getChildAt(22), R.id.tvPaymentItem));

        program.back();
        again.getView().findViewById(R.id.tvCheckPayHistory).performClick();
        RecyclerView history = program.until(PaymentHistoryActivity.class).findViewById(R.id.rvHistory);
        program.until("the payment", () -> history.getChildCount() == 2);
        assertEquals("980.00", text(history.getChildAt(1), R.id.tvPayAmount));
        assertEquals("成功", text(history.getChildAt(1), R.id.tvTransactionStatus));
    }

    /**
     * The whole current bill (全部) paid by card; the home names that instalment settled, and the next due date.
     * Both screens show the notice that the CMS holds for them.
     */
    @Test
    public void payingTheWholeBillSettlesTheInstalment() {
        Map<String, Object> notices = Backend.get().table(LoanApi.ITEMS);
        notices.put("uloan-repayment-detail", List.of(Map.of("title", "提示", "content", "还款当日到账")));
        notices.put("uloan-repay-warning", List.of(Map.of("title", "注意", "content", "请按时还款<br>逾期将影响征信")));
        RepaymentActivity pay = currentBill();
        program.until("the bill", () -> pay.findViewById(R.id.etAmount).getTag() != null);
        program.until("the CMS tip", () -> "还款当日到账".equals(text(pay, R.id.tvRepaymentTip)));
        pay.findViewById(R.id.tvAllIn).performClick();
        assertEquals("还款成功", text(payWithSmsCode(pay), R.id.tvResult));

        program.back().back();
        View home = LoanHomeTest.shown(program, LoanRepaymentFragment.class).getView();
        program.until("the settled instalment", () -> "第1期已结清".equals(text(home, R.id.tvSettledTitle)));
        assertEquals("已还 1 期，剩余 11 期", text(home, R.id.tvPayed));
        assertEquals("下期还款日：" + FormatterUtil.formatChineseDate(dueDate(2)), text(home, R.id.tvNextPayTitle));
        program.until("the CMS warning", () -> "请按时还款\n逾期将影响征信".equals(text(home, R.id.tvRepayWarning)));
        notices.clear();
    }

    /** The fast-pay card of a bank the stand-in doesn't support is shown as such, and its payment refused. */
    @Test
    @SuppressWarnings("unchecked")
    public void paymentByACardWithoutFastPayIsRefused() {
        Map<String, Object> card = ((List<Map<String, Object>>) Backend.get().table(SignApi.CARDS).get(borrower.get("id"))).get(0);
        card.put("bankName", "中国邮政储蓄银行");
        card.put("bankCardNum", "6217991234567890124");
        borrower.put("fastPay", card.get("bankCardNum"));
        RepaymentActivity pay = currentBill();
        program.until("the card's hint", () -> "当前银行卡不支持快捷支付".equals(text(pay, R.id.tvCurrentCardHint)));
        ((MyEditText) pay.findViewById(R.id.etAmount)).setText("1000");
        pay.findViewById(R.id.btnRepayment).performClick();
        program.until("the payment refused", () -> "当前银行卡不支持快捷支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Paying off: the confirm dialog shows the payoff with no spinner left over it; paying it settles the loan. */
    @Test
    public void payOffSettlesTheLoan() {
        View home = repaymentHome().getView();
        program.until("the summary", () -> home.findViewById(R.id.tvSettleLoan).hasOnClickListeners());
        home.findViewById(R.id.tvSettleLoan).performClick();
        program.until("the payoff", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDueAmount) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof LoadingDialog && shown.isShowing());
        }
        List<Map<String, Object>> plan = SignApi.plan(12000, 12, 0);
        double principal = 0;
        for (Map<String, Object> p : plan) {
            principal += (double) p.get("duePrincipal");
        }
        double due = principal + (double) plan.get(0).get("estimatedDueInterest") + (double) plan.get(0).get("dueManagementFee");
        assertEquals(StringFormatter.formatMoney(due), text(confirm.getWindow().getDecorView(), R.id.tvDueAmount));

        confirm.findViewById(R.id.btnPositive).performClick();
        RepaymentActivity pay = program.until(RepaymentActivity.class);
        program.until("the amount", () -> pay.findViewById(R.id.btnRepayment).isEnabled());
        RepaymentResultActivity result = payWithSmsCode(pay);
        assertEquals("还款成功", text(result, R.id.tvResult));
        assertEquals("L_CLOSE", app.get("status"));
        assertEquals("SETTLED", app.get("subStatus"));
    }

    /** My coupons list the usable one; its footer leads to the expired one. */
    @Test
    public void couponsUsableThenExpired() {
        RepayApi.grantCoupon(Backend.get(), borrower, 20, 30);
        RepayApi.grantCoupon(Backend.get(), borrower, 50, 30).put("validEndDate", System.currentTimeMillis() - DAY);
        program = Program.start(new Intent().setClassName("com.solmero.speedloan1", CouponListActivity.class.getName()));
        CouponListActivity usable = program.until(CouponListActivity.class);
        RecyclerView list = usable.findViewById(R.id.list);
        program.until("the coupon and the footer", () -> list.getChildCount() == 2);
        assertEquals("20", text(list.getChildAt(0), R.id.txtNumber));
        list.getChildAt(1).findViewById(R.id.txtExpiredCoupons).performClick();

        program.until("the expired list", () -> program.top() != usable);
        assertEquals("失效优惠券", String.valueOf(((CouponListActivity) program.top()).getSupportActionBar().getTitle()));
        RecyclerView expired = program.top().findViewById(R.id.list);
        program.until("the expired coupon", () -> expired.getChildCount() == 1);
        assertEquals("50", text(expired.getChildAt(0), R.id.txtNumber));
        assertTrue(expired.getChildAt(0).findViewById(R.id.imgStatus).getVisibility() == View.VISIBLE);
    }
}
