/*
 * Shows an approved loan for signing: the approved amount, the approval date, a countdown to the
 * signing deadline, a picker for the repayment term and, where the product allows it, a seek bar
 * to lower the amount. initView starts the contract-info request, whose result sets approvedAmount
 * and maturity and builds the seek bar. Each amount change requests the allowed terms for that
 * amount, which fill the picker popup. Choosing a term enables the sign button, and signing sends
 * approvedAmount and maturity to the server; on success it posts a reload event on the bus.
 * Loan-status events from the bus refresh the date, the countdown and the credit hints.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.ContractRequest;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.ContractItemEntity;
import com.solmero.android.borrow.ui.credit.IncreaseCreditActivity;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.borrow.widget.MyNumberPickerPopup;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LoanConfirmFragment extends BaseLoanFragment {

    /**
     * Remaining signing time, seeded from the summary's countdown and lowered by 60,000 on every
     * one-minute tick, so it is handled as milliseconds.
     */
    private long signTimeLeft;
    private BannerRender bannerRender;
    private MyNumberPickerPopup numberPickerPopup;

    /**
     * Holds the current one-minute ticker. bindSignTimer disposes the old one before replacing it,
     * and onDestroy disposes the last one.
     */
    private Disposable timerDisposable;

    @Res
    private TextView tvApprovedAmount;
    @Res
    private TextView tvLoanDuration;
    @Res
    private TextView tvApprovedTime;
    @Res
    private TextView tvSignTimeLeft;
    @Res
    private Button btnSignContract;
    @Res
    private TextView tvMaxAmount;
    @Res
    private ImageView ivGoIncreaseCredit;
    @Res
    private TextView tvMonthlyPayAmount;
    @Res
    private BannerView bannerView;
    @Res
    private TextView tvFAQ;
    @Res
    private View layoutSeekBar;
    @Res
    private View layoutIncreaseCredit;
    @Res
    private SeekBar seekBarAmount;
    @Res
    private TextView tvSeekBarMaxAmount;
    @Res
    private TextView tvSeekBarMinAmount;

    public static LoanConfirmFragment newInstance() {
        LoanConfirmFragment loanConfirmFragment = new LoanConfirmFragment();
        Bundle bundle = new Bundle();
        loanConfirmFragment.setArguments(bundle);
        return loanConfirmFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_confirm;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        loadContractInfo();
        btnSignContract.setOnClickListener(this::submitLoanMaturity);
        ivGoIncreaseCredit.setOnClickListener(this::openIncreaseCredit);
        trackPage("P3022");
        tvFAQ.setOnClickListener(this::openFaq);
        // The summary-based parts need currentLoan; without it only the contract request, the
        // listeners and the banners are set up.
        if (currentLoan != null) {
            // Requests term options for the summary's approved amount at once, before the contract
            // result and any seek bar move request them again.
            loadMaturity(currentLoan.getBorrowSummary().getApprovedLoanAmount());
            showApprovedTime(currentLoan.getBorrowSummary());
            bindSignTimer(currentLoan.getBorrowSummary());
            updateCreditVisibility(currentLoan.getBorrowSummary(), false);
        }
        //初始化banner
        bannerRender = new BannerRender(bannerView, "-credit-reviewing",
                                        "P3022", "audit_pass_banner_click");
        bannerRender.loadBanners();
    }

    private void openFaq(View view) {
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on bannerRender, which is created in initView, so initView must have run before
        // resume.
        bannerRender.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerRender.stopAutoPlay();
    }

    /**
     * The seek bar is shown only when the product minimum is below the approved amount, and it
     * steps in units of 1000 from minAmount upward. With minAmount 3000 and approvedAmount 10000,
     * max is 7, and progress 4 selects 7000.
     */
    private void updateSeekBar(long approvedAmount) {
        if (currentLoan != null) {
            final long minAmount = currentLoan.getBorrowSummary().getProductMinCredit();
            if (minAmount < approvedAmount) {
                layoutSeekBar.setVisibility(View.VISIBLE);
                // The step count is an integer: a difference of 7500 gives max 7, so the highest
                // amount the bar can select is minAmount + 7000.
                int max = (int) (approvedAmount - minAmount) / 1000;
                tvSeekBarMaxAmount.setText(StringFormatter.formatDecimal(approvedAmount));
                tvSeekBarMinAmount.setText(StringFormatter.formatDecimal(minAmount));
                seekBarAmount.setMax(max);
                seekBarAmount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        long selectAmount = minAmount + progress * 1000;
                        // The qualified name is needed because the parameter approvedAmount
                        // shadows the field, and the field is what submitLoanMaturity sends.
                        LoanConfirmFragment.this.approvedAmount = selectAmount;
                        tvApprovedAmount.setText(StringFormatter.formatDecimal(LoanConfirmFragment.this.approvedAmount));
                        // A new amount voids the chosen term, so signing stays disabled and the
                        // duration reads "please choose" until onMaturitySelected runs on the
                        // newly loaded options.
                        btnSignContract.setEnabled(false);
                        tvLoanDuration.setText(getString(R.string.please_choose));
                        tvLoanDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        loadMaturity((long) LoanConfirmFragment.this.approvedAmount);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    @Instrumented
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Passes the stop-tracking event to the analytics agent before the page's
                        // own tracking call.
                        VdsAgent.onStopTrackingTouch(this, seekBar);
                        ULoanAnalytics.track("audit_pass_amount", "P3022");
                    }
                });
                // Starts at the top step. When this changes the progress, the listener fires, so
                // the selected amount becomes the highest step and its terms are requested.
                seekBarAmount.setProgress(max);
            } else {
                layoutSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The increase-credit entry shows only when maxCredit is explicitly false and no increase
     * process is counted yet. The max-amount label shows only when maxCredit is true, and a null
     * maxCredit hides both.
     */
    private void updateCreditVisibility(BorrowSummaryWrapper wrapper, Boolean canAdjustAmount) {
        Boolean maxCredit = wrapper.getMaxCredit();
        if (maxCredit != null && !maxCredit && wrapper.getIncreaseCreditProcessesCount() < 1) {
            layoutIncreaseCredit.setVisibility(View.VISIBLE);
        } else {
            layoutIncreaseCredit.setVisibility(View.GONE);
        }
        if (maxCredit != null && maxCredit) {
            tvMaxAmount.setVisibility(View.VISIBLE);
        } else {
            tvMaxAmount.setVisibility(View.GONE);
        }
    }

    private void showApprovedTime(BorrowSummaryWrapper wrapper) {
        // getCheckPassDate is read as epoch milliseconds by Date and printed as year-month-day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String formatDate = sdf.format(new Date(wrapper.getCheckPassDate()));
        tvApprovedTime.setText(formatDate);
    }

    /**
     * Shows loading and requests the allowed terms for the given amount. The subscription is
     * registered through addDisposable, and each of its callbacks clears loading.
     */
    private void loadMaturity(long amount) {
        showLoading();
        addDisposable(ServiceCreator.createFlowable("", retrofit.create(ContractRequest.class).requestMaturity(Utils.instance.getLoanAppId(), amount))
                        .subscribe(wrapper -> this.onMaturityLoaded(wrapper), throwable -> this.onMaturityError(throwable)));
    }

    private void onMaturityLoaded(ContentWrapper<List<String>> wrapper) throws Exception {
        hideLoading();
        // With no options the duration view loses its arrow and its click handler, so no term can
        // be picked and this path never re-enables signing.
        if (wrapper.getContent() == null || wrapper.getContent().isEmpty()) {
            tvLoanDuration.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvLoanDuration.setOnClickListener(null);
        } else {
            // The popup is created once and reused; each load only replaces its values.
            if (numberPickerPopup == null) {
                numberPickerPopup = new MyNumberPickerPopup(getContext());
            }
            String[] values = parseMaturityOptions(wrapper.getContent());
            numberPickerPopup.setValues(values);
            tvLoanDuration.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down_small), null);
            tvLoanDuration.setOnClickListener(this::showMaturityPicker);
        }
    }

    private void onMaturityError(Throwable throwable) throws Exception {
        hideLoading();
        // On failure the duration view likewise loses its picker handler.
        tvLoanDuration.setCompoundDrawables(null, null, null, null);
        tvLoanDuration.setOnClickListener(null);
    }

    private void loadContractInfo() {
        showLoading();
        request("requestContractInfo",
          retrofit.create(ContractRequest.class).requestContractInfo(Utils.instance.getLoanAppId()),
          wrapper -> this.showContractInfo(wrapper),
          throwable -> this.onContractError(throwable));
    }

    private float approvedAmount;
    private int maturity;

    /**
     * Seeds the amount and the default term from the contract. Signing sends these unless the seek
     * bar or the picker changes them.
     */
    private void showContractInfo(ContentWrapper<ContractItemEntity> wrapper) throws Exception {
        hideLoading();
        approvedAmount = wrapper.getContent().getApprovalAmount();
        maturity = wrapper.getContent().getMaturity();
        tvApprovedAmount.setText(StringFormatter.formatDecimal(wrapper.getContent().getApprovalAmount()));
        updateSeekBar(wrapper.getContent().getApprovalAmount());
    }
    private void onContractError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtil.show(getContext(), throwable.getMessage());
    }

    private void openIncreaseCredit(View view) {
        ULoanAnalytics.track("audit_pass_improve", "P3022");
        Intent intent = new Intent(getContext(), IncreaseCreditActivity.class);
        intent.putExtra(IncreaseCreditActivity.Companion.getLOAN_APP_ID(), Utils.instance.getLoanAppId());
        startActivity(intent);
    }

    /**
     * Sends the current approvedAmount and maturity with a fixed MONTHLY repayment type.
     */
    private void submitLoanMaturity(View view) {
        ULoanAnalytics.track("audit_pass_sign", "P3022");
        showLoading();
        request("updateLoanMaturity",
          retrofit.create(ContractRequest.class).updateLoanMaturity(Utils.instance.getLoanAppId(), approvedAmount, maturity, "MONTHLY"),
          wrapper -> this.onUpdateResult(wrapper),
          throwable -> this.onUpdateError(throwable));
    }

    private void onUpdateResult(ContentWrapper<BooleanEntity> wrapper) throws Exception {
        hideLoading();
        // A true result posts ACTION_RELOAD_CURRENT so that bus listeners reload the current loan.
        // A false result shows the connection-failure message.
        if (wrapper.getContent().isResult()) {
            OttoBus.post("ACTION_RELOAD_CURRENT", "");
        } else {
            ToastUtil.show(getContext(), R.string.cannot_connect_to_servcer);
        }
    }

    private void onUpdateError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtil.show(getContext(), throwable.getMessage());
    }

    private void showMaturityPicker(View view) {
        // Before the first successful term load there is no popup, so clicks do nothing.
        if (numberPickerPopup != null) {
            ULoanAnalytics.track("audit_pass_periods", "P3022");
            numberPickerPopup.showWithDim(getView(), getActivity().getWindow(), this::onMaturitySelected);
        }
    }

    private void onMaturitySelected(String month) {
        // The picker's values come from parseMaturityOptions, which keeps only strings that parse
        // as integers.
        maturity = Integer.valueOf(month);
        tvLoanDuration.setText(formatDuration(Long.valueOf(month)));
        // Picking a term is the only step here that re-enables signing after an amount change.
        btnSignContract.setEnabled(true);
    }

    /**
     * 解析后台返回的带前缀的期限数据，取下划线之后的部分
     *
     * @param withPrefix 后台返回的期限数据列表
     * @return 期限数组
     */
    private String[] parseMaturityOptions(List<String> withPrefix) {
        List<String> values = new ArrayList<>();
        if (withPrefix != null && !withPrefix.isEmpty()) {
            for (String month : withPrefix) {
                // Keeps the text after the first underscore. With no underscore, indexOf gives -1
                // and the whole string is kept, so "x_12" and "12" both yield "12".
                String value = month.substring(month.indexOf("_") + 1);
                // 验证value是否为整数
                try {
                    // An entry whose suffix is not an integer is logged and skipped, so the result
                    // can be shorter than the input or empty.
                    int intValue = Integer.valueOf(value);
                    values.add(value);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            return values.toArray(new String[0]);
        }
        return new String[0];
    }

    /**
     * The size span covers every character except the final two, which keep the view's own text
     * size.
     */
    private SpannableStringBuilder formatDuration(long month) {
        String text = getString(R.string.loan_duration_option, month);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new AbsoluteSizeSpan(Utils.instance.dpToPx(getContext(), 24)), 0, text.length() - 2,
                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Subscribe
    public void onLoanStatusChange(BorrowSummaryWrapper borrowSummaryWrapper) {
        // Bus-driven refresh of the date, the countdown and the credit hints; the seek bar and the
        // term options are left as they are.
        showApprovedTime(borrowSummaryWrapper);
        bindSignTimer(borrowSummaryWrapper);
        updateCreditVisibility(borrowSummaryWrapper, false);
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
        // The text is set only when the view is bound; the timer starts either way.
        if (tvSignTimeLeft != null) {
            tvSignTimeLeft.setText(Utils.instance.formatRemainingTime(getContext(), signTimeLeft));
        }
        // Disposing the previous ticker stops repeated status events from stacking several
        // tickers, each of which would subtract another minute.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // The first tick fires one minute after subscribing, and ticks are delivered on the main
        // thread so the view can be updated.
        timerDisposable = Flowable.interval(1, TimeUnit.MINUTES)
                                  .subscribeOn(Schedulers.io())
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe((Consumer<Long>) this::onCountdownTick);
    }

    private void onCountdownTick(Long tick) throws Exception {
        // There is no lower bound here; zero and negative values go to formatRemainingTime as they
        // are.
        signTimeLeft = signTimeLeft - 60 * 1000;
        if (tvSignTimeLeft != null) {
            tvSignTimeLeft.setText(Utils.instance.formatRemainingTime(getContext(), signTimeLeft));
        }
    }
}
