package com.solmero.android.borrow.ui.nba;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.nba.fragment.NbaLoanConfirmFragment;
import com.solmero.android.borrow.ui.nba.fragment.NbaLoanPrepareFundFragment;
import com.solmero.android.borrow.ui.nba.fragment.NbaMainFragment;
import com.solmero.android.common.OttoBus;
import com.solmero.speedloan.HeroRunner;
import com.solmero.speedloan1.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;

import java.nio.file.Path;
import java.util.Map;

import stub.backend.Backend;
import stub.backend.SignApi;

@RunWith(NbaTest.NbaRunner.class)
public class NbaTest {
    private Program program;

    /** The NBA borrowers' build: the main manifest with nba.ap_, whose resources set borrower_config_is_nba_type. */
    public static class NbaRunner extends HeroRunner {
        public NbaRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected String manifest() {
            return "src/main/AndroidManifest.xml";
        }

        @Override
        protected String resources(Path manifest) {
            return "nba.ap_";
        }
    }

    @After
    public void tearDown() {
        program.close();
    }

    /**
     * An NBA borrower's home lists the products with their quotas; once a product's credit is approved, the
     * home shows its amount and first term, and confirming it moves the loan on to preparing the funds.
     */
    @Test
    public void nbaUserConfirmsAProduct() throws Exception {
        Map<String, Object> borrower = LoanHomeTest.signIn("1382222" + (System.nanoTime() % 10000));
        LoanHomeTest.certified(borrower);
        program = LoanHomeTest.home();
        Fragment products = LoanHomeTest.shown(program, NbaMainFragment.class);
        program.until("the quotas", () -> "最高20万".equals(
                ((TextView) products.getView().findViewById(R.id.tvConsumerQuaTa)).getText().toString()));

        Map<String, Object> app = SignApi.addNbaCreditApp(Backend.get(), borrower, "NBA-CT-01", 50000, 3600_000L);
        OttoBus.post("ACTION_RELOAD_CURRENT", "");
        Fragment confirm = LoanHomeTest.shown(program, NbaLoanConfirmFragment.class);
        TextView term = confirm.getView().findViewById(R.id.tvLoanDuration);
        program.until("the terms", term::hasOnClickListeners);
        confirm.getView().findViewById(R.id.btnSignContract).performClick();

        Fragment preparing = LoanHomeTest.shown(program, NbaLoanPrepareFundFragment.class);
        assertEquals("0天0小时59分钟", ((TextView) preparing.getView().findViewById(R.id.tvSignTimeLeft)).getText().toString());
        assertEquals(50000L, app.get("confirmedAmount"));
        assertEquals(6, app.get("confirmedMaturity"));
    }
}
