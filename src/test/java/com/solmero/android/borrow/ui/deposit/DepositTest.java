package com.solmero.android.borrow.ui.deposit;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.repayment.RepayTest;
import com.solmero.android.widgets.MyEditText;
import com.solmero.speedloan1.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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
    private View dialogShown(String what) {
        Dialog[] shown = new Dialog[1];
        program.until(what, () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.btnPositive) != null && d.findViewById(R.id.btnPositive).isShown()).peek(d -> shown[0] = d).count() > 0);
        return shown[0].findViewById(R.id.btnPositive);
    }

    /** Where the custody bank's form leads once posted with the password: through the callback to its page. */
    private static String submitBankForm(String url) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        String callback;
        try (Response response = client.newCall(new Request.Builder().url(url + "&password=123456")
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            callback = response.header("Location");
        }
        try (Response response = client.newCall(new Request.Builder().url(callback).build()).execute()) {
            return response.header("Location");
        }
    }

    /**
     * Job 51: a borrower with a card and no custody account is offered one on the home; the bank's page opens it,
     * and the card is bound to it by the SMS code sent to its reserved phone, a wrong code first.
     */
    @Test
    public void openTheCustodyAccountAndBindTheCardBySmsCode() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1363333" + (System.nanoTime() % 10000));
        RepayTest.repaying(borrower);
        borrower.remove("deposit");
        borrower.put("bankAccountNum", 1);
        program = LoanHomeTest.home();
        dialogShown("the custody offer").performClick();
        program.until(DepositWebActivity.class);
        program.until("the bank's page", () -> program.webView().getUrl() != null);
        WebView page = program.webView();
        String back = submitBankForm(page.getUrl());
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);

        DepositProtocolBindingActivity bind = program.until(DepositProtocolBindingActivity.class);
        program.until("the code sent", () -> bind.findViewById(R.id.tvTitleTip).isShown());
        ((MyEditText) bind.findViewById(R.id.etCaptcha)).setText("000000");
        bind.findViewById(R.id.btnConfirm).performClick();
        TextView error = bind.findViewById(R.id.tvTipError);
        program.until("the code refused", () -> "短信验证码错误，请重新输入".equals(error.getText().toString()));
        ((MyEditText) bind.findViewById(R.id.etCaptcha)).setText(AccountApi.lastCode(Backend.get(), (String) borrower.get("cellphone")));
        bind.findViewById(R.id.btnConfirm).performClick();
        dialogShown("the account opened").performClick();
        assertEquals("VERIFIED_OK", ((Map<?, ?>) borrower.get("deposit")).get("protocolStatus"));
    }
}
