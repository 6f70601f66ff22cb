package com.solmero.android.borrow.ui.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.auth.AuthActivity;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.borrow.ui.main.loan.CreateLoanFragment;
import com.solmero.android.borrow.ui.main.loan.LoanReviewFragment;
import com.solmero.speedloan1.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.backend.Backend;
import stub.backend.LoanApi;

@RunWith(RobolectricTestRunner.class)
public class ApplyLoanTest {

    /** Picks the option at this index in the picker that the field opens. */
    private static void pick(Activity form, int field, int index) {
        form.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = Program.find(dialog.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.getChildAt(index).performClick();
    }

    private static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /** Fills the form, all but the other contact's phone. */
    private static void fillAllButOnePhone(Activity form) {
        pick(form, R.id.tvLoanPurpose, 0);
        pick(form, R.id.tvMaritalStatus, 1);
        pick(form, R.id.tvEducation, 4);
        pick(form, R.id.tvAnnualIncome, 3);
        pick(form, R.id.tvJobCategory, 1);
        type(form, R.id.etCompanyName, "北京某科技有限公司");
        type(form, R.id.etAddress, "北京市朝阳区建国路1号");
        type(form, R.id.etRelativeName, "张大山");
        pick(form, R.id.tvRelativeRelation, 0);
        type(form, R.id.etRelativePhone, "13911112222");
        type(form, R.id.etOtherName, "李四");
        pick(form, R.id.tvOtherRelation, 3);
    }

    private static Map<?, ?> application(Map<String, Object> borrower) {
        return (Map<?, ?>) Backend.get().table(LoanApi.LOAN_APPS).get(String.valueOf(borrower.get("loanAppId")));
    }

    /**
     * From the home, a certified borrower creates an application, fills in the base information, passes the
     * required authorisations and submits; the home then shows the application in review.
     */
    @Test
    public void applyWithBaseInformation() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1370000" + (System.nanoTime() % 10000));
        LoanHomeTest.certified(borrower);
        Program program = LoanHomeTest.home();
        program.until("the loan button", () -> ((MainActivity) program.top()).getSupportFragmentManager()
                .findFragmentById(R.id.frameLayoutContentMain) instanceof CreateLoanFragment);
        program.top().findViewById(R.id.btnLoan).performClick();

        BaseInfoActivity form = program.until(BaseInfoActivity.class);
        fillAllButOnePhone(form);
        type(form, R.id.etOtherPhone, "13722223333");
        form.findViewById(R.id.btnSubmit).performClick();

        AuthActivity auth = program.until(AuthActivity.class);
        LinearLayout required = auth.findViewById(R.id.llRequiredItems);
        program.until("the required items", () -> required.getChildCount() == 2);
        assertFalse(auth.findViewById(R.id.btnSubmit).isEnabled());
        // the face check and the carrier's screens leave these at the stand-in
        required.getChildAt(0).performClick();
        borrower.put("faceReconStatus", "PASSED");
        ((Map<String, Object>) application(borrower).get("authorizations")).put("TELECOM", true);
        program.run(200).back();
        program.until("submit", () -> auth.findViewById(R.id.btnSubmit).isEnabled());
        auth.findViewById(R.id.btnSubmit).performClick();

        program.until("the application in review", () -> program.top() instanceof MainActivity && ((MainActivity) program.top())
                .getSupportFragmentManager().findFragmentById(R.id.frameLayoutContentMain) instanceof LoanReviewFragment);
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) application(borrower).get("materials")).get("ULOAN_BASEINFO");
        assertEquals("HOUSE_RENT", ((Map<?, ?>) saved.get("ULOAN_baseinfo")).get("loan_purpose"));
        assertEquals("13722223333", ((Map<?, ?>) ((List<?>) saved.get("ULOAN_contactinfo")).get(1)).get("contact_phone"));
        program.close();
    }

    /** An empty required field gives its message, and nothing is sent. */
    @Test
    public void emptyRequiredFieldGivesItsMessage() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1360000" + (System.nanoTime() % 10000));
        LoanHomeTest.certified(borrower);
        Map<String, Object> app = LoanHomeTest.application(borrower, "L_APPLY", "APPLY_INFO");
        BaseInfoActivity form = Robolectric.buildActivity(BaseInfoActivity.class,
                new Intent().putExtra(BaseInfoActivity.Companion.getExtraLoanAppId(), (long) app.get("id"))).setup().get();

        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请选择借款用途", ShadowToast.getTextOfLatestToast());
        fillAllButOnePhone(form);
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请填写其他联系人手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("APPLY_INFO", app.get("subStatus"));
    }
}
