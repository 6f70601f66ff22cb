/*
 * Shows a loan whose payout failed: the time the application was accepted, an HTML-formatted hint,
 * a button that opens the deposit web flow to bind another bank card, a help link and banners.
 * initView starts the status-log request and wires up the views. Banners start and stop with
 * resume and pause, and their request is disposed in onDestroy. This screen keeps no timer and
 * subscribes to no bus events.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.borrow.service.entity.StatusLogEntity;
import com.solmero.android.borrow.ui.deposit.DepositWebActivity;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;

public class LoanIssueFailFragment extends BaseLoanFragment {
    private BannerRender bannerRender;
    @Res
    private TextView tvAcceptedTime;
    @Res
    private TextView tvLoanFailHint;
    @Res
    private Button btnChangeCard;
    @Res
    private TextView tvHelp;
    @Res
    private BannerView bannerView;

    public static LoanIssueFailFragment newInstance() {
        LoanIssueFailFragment fragment = new LoanIssueFailFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_issue_fail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Requested without a currentLoan check; the loan app id comes from Utils.
        loadStatusLog();
        // The hint string is parsed as HTML so that its markup renders in the text view.
        tvLoanFailHint.setText(Html.fromHtml(getString(R.string.loan_issue_fail_hint)));
        btnChangeCard.setOnClickListener(this::openRebindCard);
        trackPage("P3031");
        tvHelp.setOnClickListener(this::openFaq);
        //初始化banner
        bannerRender = new BannerRender(bannerView, "-waiting-fund",
                                        "P3031", "make_loanerror_banner_click");
        bannerRender.loadBanners();
    }

    private void openFaq(View view) {
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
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
        // The banner request is disposed after base teardown.
        super.onDestroy();
        bannerRender.disposeRequest();
    }

    private void openRebindCard(View view) {
        ULoanAnalytics.track("loanerror_bound_bankcard", "P3031");
        // Starts the deposit web flow in REBIND mode for this loan app id, which is passed as a
        // string.
        DepositWebActivity.start(getContext(), "REBIND", String.valueOf(Utils.instance.getLoanAppId()), false);
    }

    private void loadStatusLog() {
        showLoading();
        request("requestStatusLog",
          retrofit.create(BaseInfoRequest.class).requestStatusLog(Utils.instance.getLoanAppId()),
          wrapper -> showAcceptedTime(wrapper),
          throwable -> onStatusLogError(throwable));
    }

    private void showAcceptedTime(ContentWrapper<StatusLogEntity> wrapper) throws Exception {
        hideLoading();
        // The accepted time from the log is shown as a formatted date. If the request fails, this
        // view is left unchanged and the error message is shown instead.
        long acceptTime = wrapper.getContent().getAcceptedTime();
        tvAcceptedTime.setText(FormatterUtil.formatDate(acceptTime));
    }

    private void onStatusLogError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtil.show(getContext(), throwable.getMessage());
    }

}
