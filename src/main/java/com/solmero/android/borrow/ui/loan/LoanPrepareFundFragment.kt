/*
 * Shows a loan's approval date, a sign countdown that updates each minute, an FAQ link and a
 * rotating banner while funds are being prepared. initView reads the summary from the base
 * fragment's currentLoan. It formats the summary's confirmLoanDate once and starts the countdown
 * from its countdown value. If the loan or summary is null, neither the date nor the countdown is
 * shown. Banner auto-play follows onResume and onPause, while the countdown timer and the banner
 * request are released only in onDestroy.
 */
package com.solmero.android.borrow.ui.loan

import android.os.Bundle
import android.widget.TextView

import com.solmero.android.borrow.R
import com.solmero.android.borrow.common.Constant
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper
import com.solmero.android.borrow.ui.main.loan.BaseLoanFragment
import com.solmero.android.borrow.util.BannerRender
import com.solmero.android.web.WebControllerActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LoanPrepareFundFragment : BaseLoanFragment() {

    override fun getLayoutId() = R.layout.fragment_loan_prepare_fund

    /**
     * Milliseconds left to sign, starting from the summary and lowered by 60,000 on each tick; for
     * example, 3,600,000 becomes 3,540,000 after the first minute.
     */
    private var remainingMillis: Long = 0
    private var countdownDisposable: Disposable? = null
    private var bannerRender: BannerRender? = null

    override fun initView(savedInstanceState: Bundle?) {
        currentLoan?.borrowSummary?.let { summary ->
            showApprovedTime(summary)
            startCountdown(summary)
        }

        view!!.findViewById<TextView>(R.id.tvFAQ).setOnClickListener {
            WebControllerActivity.openPage(context, Constant.FAQLink.verifyAndSign, "")
        }

        trackPage("P3023")

        bannerRender = BannerRender(
            view!!.findViewById(R.id.bannerView),
            "-preparing-fund",
            "P3023",
            "third_check_banner_click"
        )
        bannerRender?.loadBanners()
    }

    override fun onResume() {
        super.onResume()
        bannerRender?.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        bannerRender?.stopAutoPlay()
    }

    private fun showApprovedTime(summary: BorrowSummaryWrapper) {
        val approvedTime = summary.confirmLoanDate
        // confirmLoanDate is treated as epoch milliseconds and shown as year-month-day in the
        // device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val approvedDate = format.format(Date(approvedTime))
        val approvedTimeView: TextView = view!!.findViewById(R.id.tvApprovedTime)
        approvedTimeView.text = approvedDate
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownDisposable?.dispose()
        bannerRender?.disposeRequest()
    }

    private fun startCountdown(summary: BorrowSummaryWrapper) {
        remainingMillis = summary.countdown
        val timeLeft: TextView? = view?.findViewById(R.id.tvSignTimeLeft)
        timeLeft?.let { view ->
            view.text =
                Utils.instance.formatRemainingTime(context!!, remainingMillis)
        }

        // Disposing any earlier timer first stops a second call from running two intervals that
        // would each subtract a minute.
        countdownDisposable?.dispose()
        countdownDisposable = Flowable.interval(1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tick ->
                remainingMillis -= 60 * 1000 // 1 minute
                // The view is looked up again on every tick and the update is skipped if the
                // fragment no longer has a view.
                val timeLeftView: TextView? = view?.findViewById(R.id.tvSignTimeLeft)
                timeLeftView?.let {
                    it.text =
                        Utils.instance.formatRemainingTime(context!!, remainingMillis)
                }
            }
    }
}
