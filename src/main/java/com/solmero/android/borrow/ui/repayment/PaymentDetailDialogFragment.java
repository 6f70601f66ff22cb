/*
 * Shows a dialog that breaks down the current instalment of a repayment summary. The summary goes
 * into the fragment arguments, and onCreateView reads it back and fills each amount row. Two click
 * handlers either close the dialog or open the repayment screen and then close it. The overdue-fee
 * row appears only for status "overdue", and the service and guarantee rows appear only when their
 * amount is positive. If the arguments or the current payment are missing, the layout keeps its
 * default contents, but both buttons are still wired.
 */
package com.solmero.android.borrow.ui.repayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.entity.PaymentEntity;
import com.solmero.android.borrow.service.entity.PaymentSummaryEntity;
import com.solmero.android.borrow.ui.dialog.BaseDialogFragment;
import com.solmero.android.borrow.ui.main.loan.LoanRepaymentFragment;
import com.solmero.android.common.utils.StringFormatter;

public class PaymentDetailDialogFragment extends BaseDialogFragment {

    /**
     * Stores the summary as a Serializable argument so it survives fragment recreation. The key
     * must match the one read back in onCreateView.
     */
    public static PaymentDetailDialogFragment newInstance(PaymentSummaryEntity entity) {
        PaymentDetailDialogFragment fragment = new PaymentDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PaymentDetailDialogFragment.PaymentEntity", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_detail_dialog, container, false);

        if (getArguments() != null) {
            // The cast depends on newInstance having stored a PaymentSummaryEntity under this same
            // key.
            PaymentSummaryEntity summary = (PaymentSummaryEntity) getArguments().getSerializable("PaymentDetailDialogFragment.PaymentEntity");
            // Without a current payment, no row is filled and every view keeps its layout
            // defaults.
            if (summary != null && summary.getCurrentPayment() != null) {
                // 逾期费
                PaymentEntity currentPayment = summary.getCurrentPayment();
                // TextUtils.equals tolerates a null status, so a payment without a status takes
                // the hidden branch instead of throwing.
                if (TextUtils.equals(currentPayment.getPaymentStatus(), "overdue")) {
                    setFeeVisibility(view, View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tvFeeAmount)).setText(StringFormatter.formatMoney(currentPayment.getFeeAmount()));
                } else {
                    setFeeVisibility(view, View.GONE);
                }

                //本期还款总额
                ((TextView) view.findViewById(R.id.tvTotalAmount)).setText(StringFormatter.formatMoney(currentPayment.getTotalAmount()));

                // 当前未还款额
                ((TextView) view.findViewById(R.id.tvCurrentUnPayAmount)).setText(StringFormatter.formatMoney(currentPayment.getUnpaidAmount()));

                // 本金
                ((TextView) view.findViewById(R.id.tvPrincipalAmount)).setText(StringFormatter.formatMoney(currentPayment.getPrincipal()));

                // 利率
                ((TextView) view.findViewById(R.id.tvInterestRate)).setText(getString(R.string.interest_rate, String.valueOf(summary.getInterestRate())));

                // 利息
                ((TextView) view.findViewById(R.id.tvInterestAmount)).setText(StringFormatter.formatMoney(currentPayment.getInterestAmount()));

                // 当前已还款额
                ((TextView) view.findViewById(R.id.tvCurrentPayAmount)).setText(StringFormatter.formatMoney(currentPayment.getPaidAmount()));

                // 管理费
                ((TextView) view.findViewById(R.id.tvManageFee)).setText(StringFormatter.formatMoney(currentPayment.getManagementFeeAmount()));

                // 手续费 = 其它费用 + 前期管理费
                setAmountRow(currentPayment.getOtherFeeAmount() + currentPayment.getUpfrontManagementFee(),
                        (TextView) view.findViewById(R.id.tvServiceAmountTitle),
                        (TextView) view.findViewById(R.id.tvServiceAmount)
                );

                // 担保费
                setAmountRow(currentPayment.getRiskGuaranteeFee(),
                        (TextView) view.findViewById(R.id.tvAssuranceAmountTitle),
                        (TextView) view.findViewById(R.id.tvAssuranceAmount)
                );
            }
        }

        // The listeners are attached outside the data checks, so closing and going to repayment
        // work even when nothing was bound.
        view.findViewById(R.id.ivClose).setOnClickListener(this::dismissDialog);
        view.findViewById(R.id.btnGoRepayment).setOnClickListener(this::onGoRepaymentClicked);

        return view;
    }

    /**
     * 关闭费用明细
     */
    private void dismissDialog(View view) {
        dismiss();
    }

    /**
     * One visibility value is applied to both the overdue-fee value and its title, so neither can
     * show without the other.
     */
    private void setFeeVisibility(View view, int visibility) {
        view.findViewById(R.id.tvFeeAmount).setVisibility(visibility);
        view.findViewById(R.id.tvFeeAmountTitle).setVisibility(visibility);
    }

    // 金额不大于0时隐藏该行
    private void setAmountRow(float amount, TextView titleView, TextView valueView) {
        // Worked example for the service row: other fee 0 plus upfront fee 0 gives 0 and hides the
        // row, while 0 plus 15.5 gives 15.5, which is shown formatted.
        if (amount <= 0) {
            titleView.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);
        } else {
            // Both branches set visibility explicitly, so a row hidden on an earlier bind becomes
            // visible again once its amount is positive.
            titleView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
            LoanRepaymentFragment.applyBillItemName(titleView);
            valueView.setText(StringFormatter.formatMoney(amount));
        }
    }

    /**
     * 打开还款页面，进行还款
     */
    private void onGoRepaymentClicked(View view) {
        // The repayment screen is started before dismiss, so the dialog is no longer showing when
        // the user comes back.
        startActivity(new Intent(getContext(), RepaymentActivity.class));
        dismiss();
    }
}
