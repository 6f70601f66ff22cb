/*
 * Shows the settled-loan screen with a payment-history link and a confirm button. Pressing the
 * button records, for the current loan app id, that the settled screen has been shown. It then
 * posts ACTION_RELOAD_CURRENT so the loan screen reloads.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.ui.repayment.PaymentHistoryActivity;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.Res;

public class LoanSettledFragment extends BaseLoanFragment {

    @Res
    private TextView tvCheckPayHistory;
    @Res
    private Button btnIKnow;

    public LoanSettledFragment() {

    }

    public static LoanSettledFragment newInstance() {
        LoanSettledFragment fragment = new LoanSettledFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_settled;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tvCheckPayHistory.setOnClickListener(this::openPaymentHistory);
        btnIKnow.setOnClickListener(this::onIKnowClick);
        trackPage("P3037");
    }

    private void onIKnowClick(View v) {
        // The displayed flag is stored before the reload event is posted, so the reload runs with
        // the flag already set for this loan app id.
        Utils.instance.setLoanSettledDisplayed(Utils.instance.getLoanAppId(), true);
        OttoBus.post("ACTION_RELOAD_CURRENT", "");
    }

    private void openPaymentHistory(View v) {
        startActivity(new Intent(getContext(), PaymentHistoryActivity.class));
    }
}
