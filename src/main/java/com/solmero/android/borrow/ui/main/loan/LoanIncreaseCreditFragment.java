/*
 * Shows an application that is waiting on extra credit information: the submission time from the
 * status log, a countdown to the signing deadline, a button that opens the supplement-credit
 * screen, a help link and banners. initView loads the log and starts the countdown only when
 * currentLoan is set, and each loan-status event from the bus repeats both. The countdown is a
 * one-minute ticker held in timerDisposable; it is replaced on each rebind and disposed in
 * onDestroy.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.StatusLogEntity;
import com.solmero.android.borrow.ui.credit.SupplementCreditActivity;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoanIncreaseCreditFragment extends BaseLoanFragment {
    /**
     * Remaining signing time, taken from the summary's countdown and lowered by 60,000 per
     * one-minute tick, so it is treated as milliseconds.
     */
    private long signTimeLeft;
    private Disposable timerDisposable;
    private BannerRender bannerRender;
    @Res
    private TextView tvSubmitTime;
    @Res
    private Button btnProvideInfo;
    @Res
    private TextView tvSignTimeLeft;
    @Res
    private BannerView bannerView;
    @Res
    private TextView tvHelp;

    public static LoanIncreaseCreditFragment newInstance() {
        LoanIncreaseCreditFragment fragment = new LoanIncreaseCreditFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_suspend;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Without currentLoan, neither the submission time nor the countdown appears until a
        // status event arrives.
        if (currentLoan != null) {
            loadStatusLog();
            bindSignTimer(currentLoan.getBorrowSummary());
        }
        btnProvideInfo.setOnClickListener(this::openSupplementCredit);
        trackPage("P3019");
        tvHelp.setOnClickListener(this::openFaq);
        //初始化banner
        bannerRender = new BannerRender(bannerView, "-credit-reviewing",
                                        "P3019", "audit_pending_banner_click");
        bannerRender.loadBanners();
    }

    private void openSupplementCredit(View view) {
        ULoanAnalytics.track("supplement_data_click", "P3019");
        Intent intent = new Intent(getContext(), SupplementCreditActivity.class);
        // Passes the loan app id under the supplement screen's own extra key.
        intent.putExtra(SupplementCreditActivity.Companion.getLOAN_APP_ID(), Utils.INSTANCE.getLoanAppId());
        startActivity(intent);
    }

    private void openFaq(View view) {
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on bannerRender from initView.
        bannerRender.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerRender.stopAutoPlay();
    }

    @Subscribe
    public void onLoanStatusChange(BorrowSummaryWrapper borrowSummaryWrapper) {
        // A status change fetches the submission time again and restarts the countdown from the
        // new value.
        loadStatusLog();
        bindSignTimer(borrowSummaryWrapper);
    }

    private void loadStatusLog() {
        showLoading();
        request("requestStatusLog",
          retrofit.create(BaseInfoRequest.class).requestStatusLog(Utils.INSTANCE.getLoanAppId()),
          wrapper -> showSubmittedTime(wrapper),
          throwable -> onStatusLogError(throwable));
    }

    private void showSubmittedTime(ContentWrapper<StatusLogEntity> wrapper) throws Exception {
        hideLoading();
        long submittedTime = wrapper.getContent().getSubmittedTime();
        tvSubmitTime.setText(FormatterUtil.formatDate(submittedTime));
    }

    private void onStatusLogError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtil.show(getContext(), throwable.getMessage());
    }

    @Override
    public void onDestroy() {
        // The ticker is stopped before base teardown, so no tick updates views afterwards.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        super.onDestroy();
        bannerRender.disposeRequest();
    }

    private void bindSignTimer(BorrowSummaryWrapper wrapper) {
        signTimeLeft = wrapper.getCountdown();
        if (tvSignTimeLeft != null) {
            tvSignTimeLeft.setText(Utils.INSTANCE.formatRemainingTime(getContext(), signTimeLeft));
        }
        // Disposing first keeps one ticker alive. Without it, each rebind would add another
        // one-minute subtraction per tick.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // Ticks start one minute after subscribing and arrive on the main thread.
        timerDisposable = Flowable.interval(1, TimeUnit.MINUTES)
                                  .subscribeOn(Schedulers.io())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe((Consumer<Long>) this::onCountdownTick);
    }

    private void onCountdownTick(Long tick) throws Exception {
        // There is no lower bound; values below zero go to formatRemainingTime unchanged.
        signTimeLeft = signTimeLeft - 60 * 1000;
        if (tvSignTimeLeft != null) {
            tvSignTimeLeft.setText(Utils.INSTANCE.formatRemainingTime(getContext(), signTimeLeft));
        }
    }
}
