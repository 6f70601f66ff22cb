/*
 * Shows the approved loan's contract terms, approval date and sign countdown, and sends the user
 * to a withdraw web page chosen by loan type. initView sets up click handling, starts two
 * independent server requests through the base class's request helper, and starts the countdown
 * from currentLoan's summary. isLoanTypeNba() selects the layout, the preference key and the
 * withdraw route. The NBA route opens a built URL directly, while the other route first fetches a
 * JWT. A per-loan preference flag, set when withdraw is tapped, makes onResume switch both labels
 * to their continue wording.
 */
package com.solmero.android.borrow.ui.loan

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.solmero.android.borrow.R
import com.solmero.android.borrow.WarningPopup
import com.solmero.android.borrow.common.ULoanAnalytics
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.extensions.setOnClickListeners
import com.solmero.android.borrow.service.BaseInfoRequest
import com.solmero.android.borrow.service.ContractRequest
import com.solmero.android.borrow.service.SignRequest
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper
import com.solmero.android.borrow.service.entity.ContractItemEntity
import com.solmero.android.borrow.service.entity.ContractResultEntity
import com.solmero.android.borrow.service.entity.StatusLogEntity
import com.solmero.android.borrow.ui.main.loan.BaseLoanFragment
import com.solmero.android.borrow.ui.webview.WebControllerActivity
import com.solmero.android.borrow.ui.webview.WebViewActivity
import com.solmero.android.borrow.util.JWTHelper
import com.solmero.android.common.utils.StringFormatter
import com.solmero.android.network.ContentWrapper
import com.solmero.android.user.UserStatus
import com.solmero.android.widgets.ToastUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LoanWithdrawFragment : BaseLoanFragment(), View.OnClickListener {

    /**
     * Because the layout depends on loan type, both layouts need every id that is read through
     * view!! into a non-null type: tvWarning, btnDetail, btnWithdraw, tvWithdraw, tvApprovedTime,
     * tvApprovedAmount, tvLoanDuration, layoutPerMonth and tvMonthlyPayAmount.
     */
    override fun getLayoutId() = if (Utils.instance.isLoanTypeNba()) R.layout.fragment_nba_loan_withdraw
                                    else R.layout.fragment_loan_withdraw
    /**
     * Milliseconds left to sign, lowered by 60,000 on each one-minute tick.
     */
    private var remainingMillis: Long = 0
    /**
     * Kept so that onDestroy or a restarted countdown can cancel the running interval.
     */
    private var countdownDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        setOnClickListeners(
            view!!.findViewById<TextView>(R.id.tvWarning),
            view!!.findViewById<TextView>(R.id.btnDetail),
            view!!.findViewById<Button>(R.id.btnWithdraw)
        )

        loadContractInfo()
        loadStatusLog()

        currentLoan?.borrowSummary?.let { startCountdown(it) }
        trackPage("P3024")
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so returning from the withdraw page after onClick stored true
        // shows the not-done and continue wording; if the key was never written it reads as false.
        val withdrawNotFinished = UserStatus.getUserPreferences().getBoolean(withdrawFlagKey, false)

        view!!.findViewById<TextView>(R.id.tvWithdraw).setText(
            if (withdrawNotFinished) R.string.loan_withdraw_not_done
            else R.string.loanContract_withdraw)
        view!!.findViewById<Button>(R.id.btnWithdraw).setText(
            if (withdrawNotFinished) R.string.loan_withdraw_withdraw_continue
            else R.string.loan_withdraw_withdraw)
    }

    /**
     * The key is per loan type and per loan app id; for example, with app id 42 the non-NBA key is
     * sp_withdraw_not_finished42, so one loan's unfinished withdraw does not change another loan's
     * labels.
     */
    private val withdrawFlagKey: String
        get() = if (Utils.instance.isLoanTypeNba()) "sp_nba_withdraw_not_finished" +
                Utils.instance.getLoanAppId()
                else "sp_withdraw_not_finished" + Utils.instance.getLoanAppId()


    override fun onClick(v: View?) {
        // The clicked view is compared with views looked up again here; the three ids are
        // distinct, so at most one branch runs.
        when (v) {
            view!!.findViewById<TextView>(R.id.tvWarning) ->
                    WarningPopup.show(
                    activity, R.string.loan_withdraw_popup,
                    view!!.findViewById(R.id.tvWarning))
            view!!.findViewById<TextView>(R.id.btnDetail) -> loadLoanNotificationDetail()
            view!!.findViewById<Button>(R.id.btnWithdraw) -> {
                if (Utils.instance.isLoanTypeNba()){
                    WebControllerActivity.startAuthenticatedPage(
                        activity!!,
                        Utils.instance.buildNbaUrl(activity!!),
                        "",true
                    )
                } else {
                    startJwtWithdraw()
                }
                // Set right after the route is started, so on the JWT route the flag is true even
                // if the token fetch later fails.
                UserStatus.getUserPreferences().edit().putBoolean(withdrawFlagKey, true).apply()
                ULoanAnalytics.track("transfer_money_click", "P3024")
            }
        }
    }

    private fun loadStatusLog() {
        showLoading()
        val requestStatusLog = retrofit.create(BaseInfoRequest::class.java)
            .requestStatusLog(Utils.instance.getLoanAppId())
        // Here the approval date comes from the status log, not the loan summary; it is treated as
        // epoch milliseconds and formatted as year-month-day in the default time zone. On failure
        // only the loading state is cleared and the date field is left unchanged.
        request("statusLog", requestStatusLog,
            Consumer<ContentWrapper<StatusLogEntity>> { statusLog ->
                hideLoading()
                val approvedTime = statusLog.content.approvedTime
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                val approvedDate = format.format(Date(approvedTime))
                val approvedTimeView: TextView = view!!.findViewById(R.id.tvApprovedTime)
                approvedTimeView.text = approvedDate
            }, Consumer<Throwable> { throwable ->
                hideLoading()
                throwable.printStackTrace()
            })
    }

    private fun loadLoanNotificationDetail() {
        ULoanAnalytics.track("sign_borrow_details", "P3024")

        showLoading(true)
        val loanNotificationDetail =
            retrofit.create(SignRequest::class.java).reviewContractDetail(
                "LOAN_NOTIFICATION",
                Utils.instance.getLoanAppId()
            )
        request("goCheckLoanNotificationDetail", loanNotificationDetail,
            Consumer<ContentWrapper<ContractResultEntity>> { wrapper ->
                hideLoading(false)
                // An empty result URL opens nothing, so the tap only shows and then hides the
                // loading state.
                if (!TextUtils.isEmpty(wrapper.content.result)) {
                    WebViewActivity.launch(
                        activity, wrapper.content.result,
                        getString(R.string.loan_notification), ""
                    )
                }
            }, Consumer<Throwable> { throwable ->
                hideLoading(false)
                ToastUtil.show(activity, throwable.message)
            })
    }

    private fun loadContractInfo() {
        showLoading()
        val contractInfoResult =
            retrofit.create(ContractRequest::class.java)
                .requestContractInfo(Utils.instance.getLoanAppId())
        request("requestContractInfo", contractInfoResult,
            Consumer<ContentWrapper<ContractItemEntity>> { it ->
                hideLoading()
                view!!.findViewById<TextView>(R.id.tvApprovedAmount).setText(
                    StringFormatter.formatMoney(it.content.loanContractFeeAmount.toDouble()))
                // maturity is shown as a whole number by converting it with toLong().
                view!!.findViewById<TextView>(R.id.tvLoanDuration).setText(
                    it.content.maturity.toLong().toString())
                // With no payment plans the monthly row is made INVISIBLE, which keeps its space
                // in the layout; otherwise the first plan's totalAmount is shown as the monthly
                // amount. A failed request also hides the row.
                if (it.content.paymentPlans.isEmpty()) {
                    view!!.findViewById<LinearLayout>(R.id.layoutPerMonth).visibility =
                            View.INVISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.tvMonthlyPayAmount).setText(
                        StringFormatter.formatMoneyYuan(
                            it.content.paymentPlans.first().totalAmount.toDouble()))
                    view!!.findViewById<LinearLayout>(R.id.layoutPerMonth).visibility =
                            View.VISIBLE
                }
            }, Consumer<Throwable> { e ->
                view!!.findViewById<LinearLayout>(R.id.layoutPerMonth).visibility =
                        View.INVISIBLE
                e.printStackTrace()
                hideLoading()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownDisposable?.dispose()
    }

    private fun startCountdown(summary: BorrowSummaryWrapper) {
        remainingMillis = summary.countdown
        val timeLeft = view?.findViewById<TextView>(R.id.tvSignTimeLeft)
        timeLeft?.text = Utils.instance.formatRemainingTime(context!!, remainingMillis)

        // Any earlier interval is disposed first so repeated calls never stack timers. The
        // countdown keeps ticking while the fragment is paused, because only onDestroy disposes
        // it.
        countdownDisposable?.dispose()
        countdownDisposable = Flowable.interval(1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                remainingMillis -= 60 * 1000 // 1 minute
                // Looked up on every tick and skipped if the fragment has no view; context!! still
                // requires the fragment to be attached.
                view?.findViewById<TextView>(R.id.tvSignTimeLeft)?.text =
                        Utils.instance.formatRemainingTime(context!!, remainingMillis)
            }
    }

    private fun startJwtWithdraw() {
        showLoading()
        JWTHelper.fetchJwtToken(object : JWTHelper.JWTCallBack {
            // Runs when JWTHelper delivers the token, which is passed to buildBorrowerUrl to build
            // the page address.
            override fun onSuccess(jwtToken: String) {
                hideLoading()
                WebControllerActivity.startPage(
                    activity!!,
                    Utils.instance.buildBorrowerUrl(activity!!, jwtToken),
                    null,
                    true
                    )
                UserStatus.getUserPreferences()
                    .edit().putBoolean("sp_withdraw_not_finished", true).apply()
            }

            override fun onFailure() {
                hideLoading()
                ToastUtil.show(activity, R.string.fetchJwtFailHint)
            }
        })
    }

    companion object

}
