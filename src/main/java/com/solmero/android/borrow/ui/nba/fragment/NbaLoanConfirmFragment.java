/*
 * Confirms an approved credit line: it loads the credit application, shows the approved amount and
 * a signing countdown, lets the user choose a loan term and submits the contract confirmation. The
 * requests chain in order. initView calls loadCreditApp, whose success stores approvedAmount,
 * starts the countdown and calls loadMaturity, whose success fills the term picker and the default
 * durationMonths. confirmContract reads both fields. A successful confirmation posts
 * ACTION_RELOAD_CURRENT on OttoBus, and the minute-by-minute countdown runs until onDestroy
 * disposes it.
 */
package com.solmero.android.borrow.ui.nba.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.NBABorrowerQueryRequest;
import com.solmero.android.borrow.service.NbaMainRequest;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.CreditAppEntity;
import com.solmero.android.borrow.ui.main.loan.BaseLoanFragment;
import com.solmero.android.borrow.util.RetrofitUtils;
import com.solmero.android.borrow.widget.MyNumberPickerPopup;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * NBA 额度确认
 *
 */

public class NbaLoanConfirmFragment extends BaseLoanFragment {
    @Res
    private ImageView ivGoIncreaseCredit;
    @Res
    private TextView tvMaxCredit;
    @Res
    private TextView tvLoanDuration;
    @Res
    private TextView tvApprovedTime;
    @Res
    private TextView tvMonthlyPayAmount;
    @Res
    private TextView tvFAQ;
    @Res
    private TextView tvApprovedAmount;
    @Res
    private TextView tvSignTimeLeft;
    @Res
    private Button btnSignContract;

    /**
     * Created on the first successful term load and reused afterwards. It stays null when no terms
     * arrive, and onDurationClick then does nothing.
     */
    private MyNumberPickerPopup picker;

    /**
     * Time left to sign in milliseconds, as last shown. Each countdown tick subtracts one minute.
     */
    private long remainingMillis;
    private Disposable countdownDisposable;
    private float approvedAmount;
    /**
     * Chosen term in months: the first loaded term by default, replaced when the user picks from
     * the picker.
     */
    private int durationMonths;

    public static NbaLoanConfirmFragment newInstance() {
        NbaLoanConfirmFragment fragment = new NbaLoanConfirmFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_confirm_nba;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        //用creditAppId查询CreditApp
        this.loadCreditApp(Utils.instance.getCreditAppId());
        btnSignContract.setOnClickListener(this::onSignClick);
        ivGoIncreaseCredit.setOnClickListener(this::openIncreaseCredit);
        tvFAQ.setOnClickListener(this::openFaq);

        // The approved date comes from currentLoan, inherited from BaseLoanFragment, and is
        // skipped while that is null.
        if (null != currentLoan) {
            //展示最近一次批准时间
            showApprovedTime(currentLoan.getBorrowSummary());
        }
    }

    /**
     * 打开常见问题界面
     */
    private void openFaq(View v) {
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
    }


    /**
     * 展示最新批准时间
     */
    private void showApprovedTime(BorrowSummaryWrapper wrapper) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // getApprovedTime is read as epoch milliseconds and formatted in the device's default time
        // zone, so 0 shows 1970-01-01 in a UTC+8 zone.
        String dateApprovedTime = sdf.format(new Date(wrapper.getApprovedTime()));
        tvApprovedTime.setText(dateApprovedTime);
    }


    /**
     * 打开增信界面
     */
    private void openIncreaseCredit(View v) {
        // After promoteLimit the path carries, in order, the creditAppId, the user's aid, the user
        // tag and the phone number, separated by slashes.
        String cmsUrl =
                getString(R.string.CMS_HOST)
                        + "mkt/nba-app/index.html#/promoteLimit/" + Utils.instance.getCreditAppId()
                        + "/" + UserStatus.getUser().getAid()
                        + "/" + Utils.instance.getUserTag()
                        + "/" + UserStatus.getUser().getPhone();

        com.solmero.android.borrow.ui.webview.WebControllerActivity.startPage(getContext(), cmsUrl, "", true);


    }

    private void onSignClick(View v) {
        this.confirmContract();
    }

    private void onDurationClick(View v) {
        if (picker != null) {
            // Reachable only after onMaturityLoaded attaches this listener. The chosen value comes
            // back through onDurationSelected.
            picker.showWithDim(getView(), getActivity().getWindow(), this::onDurationSelected);
        }
    }


    private void onDurationSelected(String duration) {
        // Values come from parseDurations, which keeps only strings that Integer.valueOf accepts,
        // so this parse receives numeric text such as "12".
        durationMonths = Integer.valueOf(duration);
        tvLoanDuration.setText(formatDuration(Integer.valueOf(duration)));
    }


    /**
     * 用户确认借款协议
     */
    private void confirmContract() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // The amount is sent as String.valueOf of a float, so 5000f becomes "5000.0". The term is
        // "MONTH_" plus the months, so 12 gives "MONTH_12". The aid is parsed to a long for the
        // call.
        params.put("purpose", "TRAVEL");
        params.put("appAmount", String.valueOf(approvedAmount));
        params.put("maturity", "MONTH_" + durationMonths);
        params.put("creditAppId", Utils.instance.getCreditAppId());
        addDisposable(ServiceCreator.createFlowableV3("nbaConfirmContract",
                retrofit.create(NBABorrowerQueryRequest.class).confirmContract(Long.parseLong(UserStatus.getUser().getAid()), RetrofitUtils.toJsonRequestBody(params)))
                .subscribe(this::onConfirmSuccess, this::onConfirmError)
        );
    }


    private void onConfirmSuccess(ContentWrapper<?> wrapper) throws Exception {
        hideLoading();
        //重新加载
        OttoBus.post("ACTION_RELOAD_CURRENT", "");
    }

    private void onConfirmError(Throwable e) throws Exception {
        hideLoading();
        e.printStackTrace();
        ToastUtil.show(getActivity(), e.getMessage());
    }

    /**
     * 查询creditApp订单
     */
    private void loadCreditApp(String creditAppId) {
        showLoading();
        addDisposable(ServiceCreator.createFlowableV3("creditApp",
                retrofit.create(NbaMainRequest.class)
                        .getCreditApp(Long.valueOf(UserStatus.getUser().getAid()), creditAppId))
                .subscribe(this::onCreditAppLoaded,
                this::onCreditAppError)
        );
    }


    private void onCreditAppLoaded(ContentWrapper<CreditAppEntity> contentWrapper) throws Exception {
        hideLoading();
        CreditAppEntity app = contentWrapper.getContent();
        if (null != app) {
            // Float.valueOf needs a numeric amount string. loadMaturity below is given the
            // unparsed string, not this float.
            approvedAmount = Float.valueOf(app.getAmount());
            tvApprovedAmount.setText(StringFormatter.formatMoney(approvedAmount));
            // The countdown starts as soon as the application arrives, whether or not the term
            // request later succeeds.
            startCountdown(app.getRemainingTime());
            //查询可选借款周期
            this.loadMaturity(app.getAmount());
        }
    }

    private void onCreditAppError(Throwable e) throws Exception {
        // A failure only logs, so approvedAmount stays 0, no countdown starts and no terms are
        // requested.
        hideLoading();
        e.printStackTrace();
    }

    private void loadMaturity(String amount) {
        showLoading();
        addDisposable(ServiceCreator.createFlowableV3("nbaLoanMaturity",
                retrofit.create(NbaMainRequest.class).getNbaLoanMaturity(UserStatus.getUser().getAid(), Utils.instance.getCreditAppId(), amount))
                .subscribe(this::onMaturityLoaded,
                this::onMaturityError)
        );
    }

    private void onMaturityLoaded(ContentWrapper<List<String>> maturities) throws Exception {
        hideLoading();
        List<String> contents = maturities.getContent();
        if (null != contents && contents.size() > 0) {
            // The picker is built once, and later loads only replace its values.
            if (picker == null) {
                picker = new MyNumberPickerPopup(getContext());
            }
            picker.setValues(parseDurations(contents));

            //显示借款期限尾部下拉箭头
            tvLoanDuration.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down_small), null);
            tvLoanDuration.setOnClickListener(this::onDurationClick);

            //默认显示第一个
            SpannableStringBuilder result = formatDuration(Integer.valueOf(parseDurations(contents)[0]));
            tvLoanDuration.setText(result);
            // Keeps durationMonths in step with the default text shown, so confirming without
            // opening the picker sends the first term.
            durationMonths = Integer.valueOf(parseDurations(contents)[0]);
        }
    }

    private void onMaturityError(Throwable e) throws Exception {
        hideLoading();
        e.printStackTrace();
        //出现异常不显示尾部下拉箭头
        tvLoanDuration.setCompoundDrawables(null, null, null, null);
    }

    private String[] parseDurations(List<String> durations) {
        List<String> durationValues = new ArrayList<>();
        if (durations == null || durations.isEmpty()) {
            return new String[0];
        }

        for (String duration : durations) {
            // Keeps the text after the first underscore, so "MONTH_12" gives "12". A string
            // without "_" is kept whole because indexOf returns -1. "MONTH_X" fails to parse and
            // is dropped after its stack trace prints.
            String d = duration.substring(duration.indexOf("_") + 1);
            try {
                Integer.valueOf(d);
                durationValues.add(d);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        return durationValues.toArray(new String[0]);
    }


    /**
     * 格式化借款周期显示
     */
    private SpannableStringBuilder formatDuration(int duration) {
        String displayContent = getString(R.string.loan_duration_option, duration);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(displayContent);
        // The span enlarges the last two characters of the formatted text to 16dp converted to
        // pixels. SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either end take that size too.
        spanBuilder.setSpan(new AbsoluteSizeSpan(Utils.instance.dpToPx(getContext(), 16)), displayContent.length() - 2, displayContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanBuilder;
    }

    @Subscribe
    public void onLoanStatusChange(BorrowSummaryWrapper wrapper) {
        // The event payload is not read; the approved date is redrawn from currentLoan.
        if (null != currentLoan) {
            showApprovedTime(currentLoan.getBorrowSummary());
        }
    }

    @Override
    public void onDestroy() {
        if (null != countdownDisposable) {
            // Stops the minute ticks so tickCountdown no longer writes to views of a destroyed
            // fragment.
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }


    /**
     * 底部倒计时
     */
    private void startCountdown(long remainingTime) {
        this.remainingMillis = remainingTime;
        if (null != tvSignTimeLeft) {
            tvSignTimeLeft.setText(Utils.instance.formatRemainingTime(getContext(), this.remainingMillis));
        }

        // Disposing an earlier countdown stops a repeated credit-app load from running two
        // intervals that would each subtract a minute.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        //每隔一分钟刷新一次，不需要精确到秒
        countdownDisposable = Flowable.interval(1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) this::tickCountdown);
    }

    private void tickCountdown(Long tick) throws Exception {
        // For example, 3,600,000 ms becomes 3,540,000 after the first tick and 3,480,000 after the
        // second.
        remainingMillis = remainingMillis - (60 * 1000);
        if (null != tvSignTimeLeft) {
            tvSignTimeLeft.setText(Utils.instance.formatRemainingTime(getContext(), this.remainingMillis));
        }
    }
}
