package com.solmero.android.borrow.ui.deposit;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.repayment.RepayTest;
import com.solmero.android.borrow.ui.usercenter.BankCardActivity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.speedloan1.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.backend.AccountApi;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DepositTest {
    private Program program;

    @After
    public void tearDown() {
        program.close();
    }

    /** The custody dialog on screen (loading dialogs come and go beside it). */
    private Dialog dialogShown(String what) {
        Dialog[] shown = new Dialog[1];
        program.until(what, () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.btnPositive) != null && d.findViewById(R.id.btnPositive).isShown()).peek(d -> shown[0] = d).count() > 0);
        return shown[0];
    }

    /** The bank's page posted with the password; back in the app, the binding screen once the SMS code is sent. */
    private DepositProtocolBindingActivity throughTheBanksPage() throws Exception {
        program.until(DepositWebActivity.class);
        program.until("the bank's page", () -> program.webView().getUrl() != null);
        WebView page = program.webView();
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Program.location("GET", Program.location("POST", page.getUrl() + "&password=123456")));
        DepositProtocolBindingActivity bind = program.until(DepositProtocolBindingActivity.class);
        program.until("the code sent", () -> bind.findViewById(R.id.tvTitleTip).isShown());
        return bind;
    }

    /**
     * A borrower with a card and no custody account is offered one on the home; the bank's page opens it,
     * and the card is bound to it by the SMS code sent to its reserved phone, a wrong code first.
     */
    @Test
    public void openTheCustodyAccountAndBindTheCardBySmsCode() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1363333" + (System.nanoTime() % 10000));
        RepayTest.repaying(borrower);
        borrower.remove("deposit");
        borrower.put("bankAccountNum", 1);
        program = LoanHomeTest.home();
        dialogShown("the custody offer").findViewById(R.id.btnPositive).performClick();
        DepositProtocolBindingActivity bind = throughTheBanksPage();
        ((MyEditText) bind.findViewById(R.id.etCaptcha)).setText("000000");
        bind.findViewById(R.id.btnConfirm).performClick();
        TextView error = bind.findViewById(R.id.tvTipError);
        program.until("the code refused", () -> "短信验证码错误，请重新输入".equals(error.getText().toString()));
        ((MyEditText) bind.findViewById(R.id.etCaptcha)).setText(AccountApi.lastCode(Backend.get(), (String) borrower.get("cellphone")));
        bind.findViewById(R.id.btnConfirm).performClick();
        dialogShown("the account opened").findViewById(R.id.btnPositive).performClick();
        assertEquals("VERIFIED_OK", ((Map<?, ?>) borrower.get("deposit")).get("protocolStatus"));
    }

    /**
     * From the drawer's card screen: closing the repayment authorisation is refused while a loan is being
     * repaid; the reserved phone is changed on the bank's page and confirmed by its SMS code.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void cardScreenKeepsTheAuthorisationAndChangesThePhone() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1364444" + (System.nanoTime() % 10000));
        RepayTest.repaying(borrower);
        Map<String, Object> deposit = (Map<String, Object>) borrower.get("deposit");
        deposit.put("authorizationStatus", true);
        program = LoanHomeTest.home();
        program.top().findViewById(R.id.llBankCard).performClick();
        BankCardActivity cards = program.until(BankCardActivity.class);
        program.until("the authorisation", () -> cards.findViewById(R.id.btnDepositAutoPaymentClose).isShown());
        cards.findViewById(R.id.btnDepositAutoPaymentClose).performClick();
        Dialog refused = dialogShown("the refusal");
        assertEquals("关闭失败", ((TextView) refused.findViewById(R.id.tvTitle)).getText().toString());
        refused.findViewById(R.id.btnPositive).performClick();
        assertEquals(true, deposit.get("authorizationStatus"));

        cards.findViewById(R.id.btnDepositPhoneChange).performClick();
        DepositProtocolBindingActivity bind = throughTheBanksPage();
        ((MyEditText) bind.findViewById(R.id.etCaptcha)).setText(AccountApi.lastCode(Backend.get(), (String) borrower.get("cellphone")));
        bind.findViewById(R.id.btnConfirm).performClick();
        program.until("the phone changed", () -> "预留手机号修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        program.until(BankCardActivity.class);
        assertEquals("the card screen's status reloads without an error", "预留手机号修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("VERIFIED_OK", deposit.get("protocolStatus"));
    }
}
