/*
 * Shows a loan that has been paid out: the contract amount in yuan, the maturity inserted into a
 * payment string, links to the repayment plan and the repayment FAQ, and banners. initView starts
 * the contract-info request; its success fills the amount and maturity views and its error handler
 * blanks them. Banners follow resume, pause and destroy, and this screen keeps no timer or bus
 * subscription.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.ContractRequest;
import com.solmero.android.borrow.service.entity.ContractItemEntity;
import com.solmero.android.borrow.ui.repayment.PaymentPlanActivity;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;

public class LoanIssueSuccessFragment extends BaseLoanFragment {
    private BannerRender bannerRender;
    @Res
    private TextView tvApprovedAmount;
    @Res
    private TextView tvApprovedTime;
    @Res
    private TextView tvPaymentPlan;
    @Res
    private BannerView bannerView;
    @Res
    private TextView tvHelp;

    public static LoanIssueSuccessFragment newInstance() {
        LoanIssueSuccessFragment fragment = new LoanIssueSuccessFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_issue_success;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Requested on every view creation. Results arrive through showContractInfo or
        // onContractError, and both clear loading.
        loadContractInfo();
        tvHelp.setOnClickListener(this::openFaq);
        tvPaymentPlan.setOnClickListener(this::openPaymentPlan);
        trackPage("P3030");
        //初始化banner
        bannerRender = new BannerRender(bannerView, "-waiting-fund",
                                        "P3030", "make_loan_banner_click");
        bannerRender.loadBanners();
    }

    private void openFaq(View view) {
        // Opens the repayment FAQ page, not the verify-and-sign page that the other loan screens
        // here use.
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.repayment, "");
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
        // The banner request is disposed after base teardown.
        bannerRender.disposeRequest();
    }

    private void loadContractInfo() {
        showLoading();
        request("requestContractInfo",
          retrofit.create(ContractRequest.class).requestContractInfo(Utils.instance.getLoanAppId()),
          wrapper -> showContractInfo(wrapper),
          throwable -> onContractError(throwable));
    }

    private void showContractInfo(ContentWrapper<ContractItemEntity> wrapper) throws Exception {
        hideLoading();
        // Fills the amount view with getLoanContractFeeAmount in yuan, whereas the confirm screen
        // shows getApprovalAmount.
        tvApprovedAmount.setText(StringFormatter.formatMoneyYuan(wrapper.getContent().getLoanContractFeeAmount()));
        // The maturity value is formatted into the loan_issue_pay string.
        tvApprovedTime.setText(getString(R.string.loan_issue_pay, wrapper.getContent().getMaturity()));
    }

    /**
     * Errors hide loading, clear the amount and maturity views, and show the error message.
     */
    private void onContractError(Throwable throwable) throws Exception {
        hideLoading();
        tvApprovedAmount.setText("");
        tvApprovedTime.setText("");
        ToastUtil.show(getContext(), throwable.getMessage());
    }

    private void openPaymentPlan(View view) {
        ULoanAnalytics.track("make_loan_details", "P3030");
        Intent intent = new Intent(getContext(), PaymentPlanActivity.class);
        // The intent carries no extras.
        startActivity(intent);
    }
}
