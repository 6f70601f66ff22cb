/*
 * Shows a prepared loan's approval date, a signing-time countdown that drops once a minute, and an
 * FAQ link. initView reads the current loan's summary and formats its approval time. startRefresh
 * then seeds remainTime and subscribes a RefreshRemainTimeConsumer, which lowers remainTime and
 * redraws the label on the main thread. onDestroy disposes that subscription.
 */
package com.solmero.android.borrow.ui.nba.fragment

import android.os.Bundle

import com.solmero.android.borrow.R
import com.solmero.android.borrow.common.Constant
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper
import com.solmero.android.borrow.ui.main.loan.BaseLoanFragment
import com.solmero.android.web.WebControllerActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_nba_loan_prepare_fund.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class NbaLoanPrepareFundFragment : BaseLoanFragment(){
    /**
     * Shared with RefreshRemainTimeConsumer, which subtracts 60,000 per tick, so the value is
     * handled as milliseconds.
     */
    internal var remainTime: Long = 0
    private var refreshSubscription: Disposable? = null

    override fun getLayoutId() = R.layout.fragment_nba_loan_prepare_fund

    override fun initView(savedInstanceState: Bundle?) {
        // If there is no current loan or no summary, neither the date nor the countdown is shown.
        currentLoan?.let {
            val summary = it.borrowSummary
            summary?.let {
                showApprovedTime(it)
                startRefresh(it)
            }
        }
        tvFAQ.setOnClickListener {
            WebControllerActivity.openPage(context,Constant.FAQLink.verifyAndSign,"")
        }
    }

    private fun showApprovedTime(summary: BorrowSummaryWrapper) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Date(Long) reads confirmLoanAppTime as epoch milliseconds, and only the day part is
        // kept.
        val date = simpleDateFormat.format(Date(summary.confirmLoanAppTime))
        tvApprovedTime.text = date
    }

    /** Shows the summary's remaining time, then counts it down a minute a tick. */
    private fun startRefresh(summary: BorrowSummaryWrapper) {
        remainTime = summary.countdown
        tvSignTimeLeft.text = Utils.formatRemainingTime(context!!, remainTime)
        // interval emits its first value after one full minute, so the label set just above stays
        // unchanged until then.
        refreshSubscription = Flowable.interval(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RefreshRemainTimeConsumer(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshSubscription?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
