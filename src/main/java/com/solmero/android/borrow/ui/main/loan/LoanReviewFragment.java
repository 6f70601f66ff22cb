/*
 * Shows the loan-in-review screen with the submission time, a banner carousel, a help link and a
 * credit-inquiry entry that an A/B flag can hide. The loan type picks both the layout and the
 * source of the submission time. For one type the time is read from currentLoan; for the other it
 * comes from a status-log request by loan app id. A bus subscriber repeats this when a different
 * loan app id is posted, and the banner's autoplay and request follow the resume, pause and
 * destroy callbacks.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.util.ABTestHelper;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.borrow.web.TxxyActivity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;
import com.squareup.otto.Subscribe;

public class LoanReviewFragment extends BaseLoanFragment {

    @Res
    private TextView tvHelp;
    @Res
    private TextView tvSubmitTime;
    @Res
    private BannerView bannerView;
    @Res
    private ImageView ivCreditInquiry;

    private BannerRender bannerRender;

    /**
     * Loan app id used for the status-log request. It stays 0 when currentLoan was null at
     * initView.
     */
    private long loanId;

    public LoanReviewFragment() {

    }

    public static LoanReviewFragment newInstance() {
        LoanReviewFragment fragment = new LoanReviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // The loan type is read when the layout is inflated, so both layouts must provide the
        // views bound below.
        return Utils.instance.isLoanTypeNba() ? R.layout.fragment_nba_loan_in_review
                : R.layout.fragment_loan_in_review;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // With no currentLoan, no submission time is loaded until a bus event posts a loan app id.
        if (currentLoan != null) {
            loanId = currentLoan.getBorrowSummary().getLoanAppId();
            refreshSubmitTime();
        }
        trackPage("P3018");
        tvHelp.setOnClickListener(this::onHelpClick);

        // Created here and used by onResume, onPause and onDestroy.
        bannerRender = new BannerRender(bannerView, "-credit-reviewing", "P3018",
                "audit_going_banner_click");
        bannerRender.loadBanners();

        boolean disableTianxiaCredit = ABTestHelper.isTianxiaCreditDisabled(getContext());
        ivCreditInquiry.setVisibility(disableTianxiaCredit ? View.GONE: View.VISIBLE);
        ivCreditInquiry.setOnClickListener(this::openTxxy);
    }

    private void onHelpClick(View v) {
        // open info page
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
    }

    private void openTxxy(View v) {
        TxxyActivity.showConfirmDialog(getActivity(), UserStatus.getUser().getAid());
    }

    private void refreshSubmitTime() {

        // This branch ignores loanId and reads currentLoan, so a bus event for this loan type
        // redisplays the time already held in currentLoan.
        if (Utils.instance.isLoanTypeNba()) {
            if (currentLoan == null) {
                return;
            }
            long submittedTime = currentLoan.getBorrowSummary().getSubmittedTime();
            tvSubmitTime.setText(FormatterUtil.formatDate(submittedTime));
        } else {
            request("requestStatusLog",
                    retrofit.create(BaseInfoRequest.class).requestStatusLog(loanId), (cw) -> {
                        long submittedTime = cw.getContent().getSubmittedTime();
                        tvSubmitTime.setText(FormatterUtil.formatDate(submittedTime));
                    }, (e) -> ToastUtil.show(getContext(), e.getMessage()));
        }
    }

    @Subscribe
    public void onLoanStatusChange(BorrowSummaryWrapper wrapper) {
        // Refreshes only when the posted loan app id differs from the current one.
        // loanId is updated to the posted id before refreshing.
        if (wrapper.getLoanAppId() != loanId) {
            loanId = wrapper.getLoanAppId();
            refreshSubmitTime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerRender.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerRender.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerRender.disposeRequest();
    }
}
