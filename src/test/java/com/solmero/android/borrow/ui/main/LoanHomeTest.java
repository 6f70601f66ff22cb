package com.solmero.android.borrow.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.ui.credit.IncreaseCreditActivity;
import com.solmero.android.borrow.ui.main.loan.CreateLoanFragment;
import com.solmero.android.borrow.ui.main.loan.LoanConfirmFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIncreaseCreditFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIssueFailFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIssueSuccessFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIssuingFragment;
import com.solmero.android.borrow.ui.main.loan.LoanRejectFragment;
import com.solmero.android.borrow.ui.main.loan.LoanReviewFragment;
import com.solmero.android.borrow.ui.main.loan.LoanSettledFragment;
import com.solmero.android.borrow.ui.sign.SignTest;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;
import com.solmero.speedloan1.Program;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import stub.backend.Backend;
import stub.backend.LoanApi;
import stub.backend.OcrApi;

@RunWith(RobolectricTestRunner.class)
public class LoanHomeTest {
    private Map<String, Object> borrower;
    private Program program;

    /** A borrower signed in on this device: the session cookie, the user and the ready state that login leaves. */
    public static Map<String, Object> signIn(String phone) throws Exception {
        Backend backend = Backend.start();
        String key = "loan-" + phone + "-" + System.nanoTime();
        Map<String, Object> borrower = OcrApi.addBorrower(backend, key, phone);
        HttpUrl server = HttpUrl.parse(Backend.Server.BORROWER.url());
        OkCookieStore.getInstance().saveFromResponse(server, List.of(Cookie.parse(server, "SESSION=" + key)));
        User user = new User();
        user.setAid((String) borrower.get("id"));
        user.setPhone(phone);
        UserStatus.setUser(user);
        UserStatus.setReady(true);
        return borrower;
    }

    /** The real-name certification the borrower has passed. */
    public static void certified(Map<String, Object> borrower) {
        borrower.put("name", "张三");
        borrower.put("ssn", "110105199003071239");
        borrower.put("deadline", "20150101-20350101");
    }

    /** An application of the borrower, as the stand-in keeps it. */
    public static Map<String, Object> application(Map<String, Object> borrower, String status, String subStatus) {
        long id = System.nanoTime();
        Map<String, Object> app = new HashMap<>(Map.of("id", id, "borrowerId", borrower.get("id"), "amount", 30000L,
                "status", status, "materials", new HashMap<>(), "authorizations", new HashMap<>(),
                "submittedTime", System.currentTimeMillis(), "currentStatusTime", System.currentTimeMillis()));
        app.put("subStatus", subStatus);
        Backend.get().table(LoanApi.LOAN_APPS).put(String.valueOf(id), app);
        borrower.put("loanAppId", id);
        return app;
    }

    public static Program home() {
        return Program.start(MainActivity.createHomeIntent(RuntimeEnvironment.getApplication()));
    }

    /** The home's content once it is a fragment of this class. */
    public static Fragment shown(Program program, Class<? extends Fragment> type) {
        program.until(type.getSimpleName(), () -> program.top() instanceof MainActivity
                && type.isInstance(((MainActivity) program.top()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutContentMain)));
        return ((MainActivity) program.top()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutContentMain);
    }

    private void decide(String decision) {
        LoanApi.decide(Backend.get(), (String) borrower.get("cellphone"), decision);
        OttoBus.post("ACTION_RELOAD_CURRENT", "");
    }

    /**
     * The approval's home after a higher-credit review: the credit it gave, no entry to ask again, and the borrower
     * signs for 12 months of it.
     */
    public static void signsAfterTheReview(Program program, long credit, Map<String, Object> app) {
        Fragment confirm = shown(program, LoanConfirmFragment.class);
        TextView amount = confirm.getView().findViewById(R.id.tvApprovedAmount);
        program.until("the amount", () -> amount.length() > 0);
        assertEquals(StringFormatter.formatDecimal(credit), amount.getText().toString());
        assertEquals(View.GONE, confirm.getView().findViewById(R.id.layoutIncreaseCredit).getVisibility());
        SignTest.signFor12Months(program, confirm);
        assertEquals(credit, app.get("confirmedAmount"));
    }

    @Before
    public void setUp() throws Exception {
        borrower = signIn("1390000" + (System.nanoTime() % 10000));
        certified(borrower);
    }

    @After
    public void tearDown() {
        program.close();
    }

    /** The home shows the application the stand-in holds (in review), then the lender's rejection. */
    @Test
    public void homeShowsTheLoanInReviewThenTheRejection() {
        application(borrower, "L_APPROVE", null);
        program = home();
        Fragment review = shown(program, LoanReviewFragment.class);
        program.until("the submit time", () -> ((TextView) review.getView().findViewById(R.id.tvSubmitTime)).length() > 0);

        decide("reject");
        Fragment reject = shown(program, LoanRejectFragment.class);
        assertEquals("您可以在30天后重新申请",
                ((TextView) reject.getView().findViewById(R.id.tvLoanRejectContent)).getText().toString());
    }

    /** An accepted loan is issuing, fails to issue, is issued, then settled; "I know" leads to a new loan. */
    @Test
    public void statusScreensFollowTheLoan() {
        application(borrower, "L_ISSUE", "ISSUING");
        program = home();
        shown(program, LoanIssuingFragment.class);
        decide("fail");
        shown(program, LoanIssueFailFragment.class);
        decide("issue");
        shown(program, LoanIssueSuccessFragment.class);
        decide("settle");
        Fragment settled = shown(program, LoanSettledFragment.class);
        settled.getView().findViewById(R.id.btnIKnow).performClick();
        Fragment create = shown(program, CreateLoanFragment.class);
        assertEquals("张先生，欢迎回来", ((TextView) create.getView().findViewById(R.id.tvWelcomeUser)).getText().toString());
    }

    /**
     * An approval below the product's maximum offers a higher credit; its grid shows every item on
     * screen (native graphics: text measured as drawn).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void approvalBelowTheMaximumOffersHigherCreditOnScreen() {
        application(borrower, "L_CONFIRMING_LOAN", null).put("approvedLoanAmount", 30000L);
        program = home();
        View confirm = shown(program, LoanConfirmFragment.class).getView();
        TextView least = confirm.findViewById(R.id.tvSeekBarMinAmount);
        program.until("the amount bar", () -> least.length() > 0);
        assertEquals(StringFormatter.formatDecimal(1000), least.getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.layoutIncreaseCredit).getVisibility());

        confirm.findViewById(R.id.ivGoIncreaseCredit).performClick();
        View grid = program.until(IncreaseCreditActivity.class).getWindow().getDecorView();
        List<View> items = new ArrayList<>();
        program.until("the items laid out", () -> {
            items.clear();
            authItems(grid, items);
            return items.size() == LoanApi.OPTIONAL.size() && !grid.isLayoutRequested();
        });
        for (View item : items) {
            int[] at = new int[2];
            item.getLocationOnScreen(at);
            assertTrue(((Constants.AUTH_ITEM) item.getTag()).getCode() + " at " + at[0] + ", " + item.getWidth() + " wide",
                    item.getWidth() > 0 && at[0] + item.getWidth() <= grid.getWidth());
        }
    }

    /** When the lender refuses a higher credit, the borrower signs for the credit approved before. */
    @Test
    public void refusedHigherCreditLeavesTheApprovalToSign() {
        Map<String, Object> app = application(borrower, "L_INCREASE_CREDIT", null);
        app.putAll(Map.of("approvedLoanAmount", 30000L, "approvedTime", System.currentTimeMillis(), "increaseCreditProcesses", 1));
        program = home();
        shown(program, LoanIncreaseCreditFragment.class);
        decide("reject");
        signsAfterTheReview(program, 30000L, app);
    }

    private static void authItems(View view, List<View> items) {
        if (view.getTag() instanceof Constants.AUTH_ITEM) {
            items.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            authItems(((ViewGroup) view).getChildAt(i), items);
        }
    }
}
