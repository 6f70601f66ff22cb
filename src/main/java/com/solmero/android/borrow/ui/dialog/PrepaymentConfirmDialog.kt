/*
 * Builds the body of the prepayment confirmation dialog. The constructor inflates the layout and
 * binds the @Res view fields. fillEntity then copies one PrepaymentEntity's amounts into those
 * views as formatted money and hands the filled view to depositDialog. Optional fee rows are shown
 * or hidden by their amount, so fillEntity must run before the dialog is shown.
 */
package com.solmero.android.borrow.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solmero.android.borrow.R
import com.solmero.android.borrow.service.entity.PrepaymentEntity
import com.solmero.android.borrow.ui.main.loan.LoanRepaymentFragment
import com.solmero.android.borrow.ui.widgets.DepositDialog
import com.solmero.android.common.utils.StringFormatter
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil
import com.solmero.android.common.viewholder.Res

/**
 * 提前还款确认框的弹框的内容
 */
class PrepaymentConfirmDialog(private val context: Context) {
    /**
     * Public so callers can show or configure the dialog once fillEntity has set its content.
     */
    val depositDialog: DepositDialog = DepositDialog(context)

    /**
     * No code here assigns these lateinit fields except the bind call in init, so none of them may
     * be read before construction finishes.
     */
    @Res
    private lateinit var layoutFeeAmount: View
    @Res
    private lateinit var tvFeeAmount: TextView
    @Res
    private lateinit var tvInterestRate: TextView
    @Res
    private lateinit var tvDueAmount: TextView
    @Res
    private lateinit var tvManageFee: TextView
    @Res
    private lateinit var tvPrincipal: TextView
    @Res
    private lateinit var tvInterest: TextView
    @Res
    private lateinit var tvBalance: TextView
    @Res
    private lateinit var tvAssuranceFeeAmount: TextView
    @Res
    private lateinit var tvAssuranceFeeAmountTitle: TextView
    @Res
    private lateinit var tvOtherFeeAmount: TextView

    @Res
    private lateinit var layoutOtherFee: View

    @Res
    private lateinit var tvServiceFeeAmount: TextView
    @Res
    private lateinit var tvServiceFeeTitle: TextView
    @Res
    private lateinit var tvFeeAmountTitle: TextView
    @Res
    private lateinit var tvManageFeeTitle: TextView

    private val dialogView: View

    init {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_prepayment_confirm, null)
        AutomaticViewHolderUtil.bind(this, dialogView)
    }

    /**
     * Returns this so calls can be chained, e.g.
     * PrepaymentConfirmDialog(ctx).fillEntity(entity).depositDialog.
     */
    fun fillEntity(entity: PrepaymentEntity): PrepaymentConfirmDialog {
        //逾期费
        if (entity.lateFee > 0) {
            layoutFeeAmount.visibility = View.VISIBLE
            tvFeeAmount.text = StringFormatter.formatMoney(entity.lateFee.toDouble())
        }
        tvInterestRate.text = context.getString(R.string.interest_rate, entity.interestRate.toString())
        tvManageFee.text = StringFormatter.formatMoney(entity.monthlyManageFee.toDouble())
        tvDueAmount.text = StringFormatter.formatMoney(entity.dueAmount.toDouble())
        tvPrincipal.text = StringFormatter.formatMoney(entity.outPrincipal.toDouble())
        tvInterest.text = StringFormatter.formatMoney(entity.accrueInterest.toDouble())
        tvBalance.text = StringFormatter.formatMoney(entity.fundedAmount.toDouble())

        //借款初始费和借款保险费
        val upfront = entity.upfrontManagementFee + entity.operationFee
        setFeeRow(upfront, tvServiceFeeTitle, tvServiceFeeAmount)
        val riskFund = entity.riskGuaranteeFee
        setFeeRow(riskFund, tvAssuranceFeeAmountTitle, tvAssuranceFeeAmount)

        depositDialog.setCustomContent(dialogView)
        return this
    }

    /**
     * 金额大于 0 时显示该费用行，否则隐藏
     */
    private fun setFeeRow(amount: Float, titleView: TextView, amountView: TextView) {
        // Title and amount are hidden together, using GONE so the row takes up no space.
        if (amount <= 0f) {
            titleView.visibility = View.GONE
            amountView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            amountView.visibility = View.VISIBLE
            LoanRepaymentFragment.applyBillItemName(titleView)
            amountView.text = StringFormatter.formatMoney(amount.toDouble())
        }
    }
}
