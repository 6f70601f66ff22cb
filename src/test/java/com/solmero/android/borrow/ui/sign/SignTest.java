package com.solmero.android.borrow.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.loan.LoanWithdrawFragment;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.borrow.ui.main.loan.LoanConfirmFragment;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.widgets.MyEditText;
import com.solmero.speedloan1.Program;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.backend.AccountApi;
import stub.backend.Backend;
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
    }

    private Fragment shown(Class<? extends Fragment> type) {
        program.until(type.getSimpleName(), () -> type.isInstance(((MainActivity) program.top())
                .getSupportFragmentManager().findFragmentById(R.id.frameLayoutContentMain)));
        return ((MainActivity) program.top()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutContentMain);
    }

    /** Job 49: on the approved loan's home the borrower picks 12 months and signs up; the plan the stand-in computes shows. */
    @Test
    public void pickTermThenSeeThePlan() {
        program = LoanHomeTest.home();
        Fragment confirm = shown(LoanConfirmFragment.class);
        TextView duration = confirm.getView().findViewById(R.id.tvLoanDuration);
        program.until("the terms", duration::hasOnClickListeners);
        duration.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NumberPicker picker = popup.getContentView().findViewById(R.id.numberPicker);
        picker.setValue(List.of(picker.getDisplayedValues()).indexOf("12"));
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
        confirm.getView().findViewById(R.id.btnSignContract).performClick();

        Fragment withdraw = shown(LoanWithdrawFragment.class);
        double monthly = (double) SignApi.plan(30000, 12, 0).get(0).get("totalAmount");
        program.until("the plan", () -> ((TextView) withdraw.getView().findViewById(R.id.tvMonthlyPayAmount)).length() > 0);
        assertEquals(StringFormatter.formatMoneyYuan(monthly),
                ((TextView) withdraw.getView().findViewById(R.id.tvMonthlyPayAmount)).getText().toString());
        assertEquals(12, app.get("confirmedMaturity"));
    }

    /** Job 50: a wrong card number and a wrong SMS code get their messages; the right code binds the card. */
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
}
