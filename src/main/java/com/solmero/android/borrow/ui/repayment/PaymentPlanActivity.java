/*
 * Shows the repayment schedule of the current loan: the deduction card (bank logo and last four
 * digits), the first due date with its day of month, and one row per instalment. initView makes a
 * single summary request using the loan ids held by Utils.INSTANCE. On success the card is filled
 * first, and the schedule views are built only when the plan list is non-empty. Errors hide the
 * loading indicator and show a toast. Instalment rows are inflated and appended to llPaymentPlan.
 */
package com.solmero.android.borrow.ui.repayment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.RepaymentRequest;
import com.solmero.android.borrow.service.entity.PaymentPlanEntity;
import com.solmero.android.borrow.service.entity.PaymentSummaryEntity;
import com.solmero.android.borrow.util.BankUtils;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.ToastUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PaymentPlanActivity extends BaseActivity {
    @Res
    private ImageView ivBankLogo;
    @Res
    private TextView tvTailNumber;
    @Res
    private TextView tvIssueDay;
    @Res
    private LinearLayout llPaymentPlan;
    @Res
    private TextView tvFirstIssue;

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment_plan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.payment_plan);
        loadPaymentSummary();
    }

    private void loadPaymentSummary() {
        showLoading(true);
        request("getPaymentSummary", retrofit.create(RepaymentRequest.class).getPaymentSummary(Utils.INSTANCE.getLoanId(),
                Utils.INSTANCE.getLoanAppId()), this::onPaymentSummaryLoaded, this::onRequestError);
    }

    private void onPaymentSummaryLoaded(ContentWrapper<PaymentSummaryEntity> wrapper) throws Exception {
        hideLoading(false);
        showDeductAccount(wrapper);
        List<PaymentPlanEntity> paymentPlans = wrapper.getContent().getPaymentPlans();
        // showFirstIssue reads element 0, so both schedule steps run only for a non-empty list. An
        // empty list leaves those views at their defaults.
        if (!paymentPlans.isEmpty()) {
            showFirstIssue(paymentPlans);
            showPaymentPlans(paymentPlans);
        }
    }

    private void onRequestError(Throwable e) throws Exception {
        hideLoading(false);
        ToastUtil.show(this, e.getMessage());
    }

    private void showPaymentPlans(List<PaymentPlanEntity> paymentPlans) {
        for (PaymentPlanEntity entity : paymentPlans) {
            // The row label combines the plan's index with its formatted due date through the
            // number_of_maturity string.
            String paymentItem = getString(R.string.number_of_maturity, entity.getIndex(),
                    FormatterUtil.formatDate(entity.getDueDate()));
            View vItem = LayoutInflater.from(this).inflate(R.layout.item_payment_plan, llPaymentPlan, false);
            ((TextView) vItem.findViewById(R.id.tvPaymentItem)).setText(paymentItem);
            String paymentAmount = StringFormatter.formatMoneyYuan(entity.getTotalAmount());
            ((TextView) vItem.findViewById(R.id.tvPaymentAmount)).setText(paymentAmount);
            llPaymentPlan.addView(vItem);

            // Adds a divider after each row whose index differs from the list size. For three
            // plans indexed 1 to 3, dividers follow rows 1 and 2 but not row 3. This spacing
            // relies on indexes counting from 1 to the list size.
            if (entity.getIndex() != paymentPlans.size()) {
                View vDivider = LayoutInflater.from(this).inflate(R.layout.item_payment_plan_divider, llPaymentPlan, false);
                llPaymentPlan.addView(vDivider);
            }
        }
    }

    private void showFirstIssue(List<PaymentPlanEntity> paymentPlans) {
        PaymentPlanEntity firstPlan = paymentPlans.get(0);
        tvFirstIssue.setText(FormatterUtil.formatChineseDate(firstPlan.getDueDate()));
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // The due date is taken as epoch milliseconds. The locale does not choose the time zone,
        // so the day of month is computed in the device's default zone. For example, a date
        // falling on the 15th yields 15 for the issue_day string.
        calendar.setTimeInMillis(firstPlan.getDueDate());
        int issueDay = calendar.get(Calendar.DATE);
        String issueDayStr = getString(R.string.issue_day, issueDay);
        tvIssueDay.setText(issueDayStr);
    }

    private void showDeductAccount(ContentWrapper<PaymentSummaryEntity> wrapper) {
        // With no deduction account, the bank logo and tail number stay at their layout defaults.
        if (wrapper.getContent().getDeductAccount() != null) {
            Pair<Integer, Integer> bankStyle = BankUtils.getBankStyle(
                    wrapper.getContent().getDeductAccount().getFinancialInstitution()
            );
            // Only the first element of the style pair, a drawable resource, is used here.
            ivBankLogo.setImageResource(bankStyle.first);
            // 卡号后四位
            String tailNum = wrapper.getContent().getDeductAccount().getAccountNumber();
            // For example, "123456789" becomes "6789". A value of four or fewer characters is
            // shown as it is.
            if (tailNum != null && tailNum.length() > 4) {
                tailNum = tailNum.substring(tailNum.length() - 4, tailNum.length());
            }
            tvTailNumber.setText(getString(R.string.tailNumber, tailNum));
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
