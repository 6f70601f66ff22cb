/*
 * Lowers the fragment's remainTime by one minute on each interval emission and redraws its
 * countdown label. The emitted count is ignored.
 */
package com.solmero.android.borrow.ui.nba.fragment

import com.solmero.android.borrow.common.Utils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_nba_loan_prepare_fund.*

internal class RefreshRemainTimeConsumer(private val fragment: NbaLoanPrepareFundFragment) : Consumer<Long> {
    @Throws(Exception::class)
    override fun accept(count: Long?) {
        tick(count)
    }

    fun tick(count: Long?) {
        // Each tick counts the remaining time down by one minute
        fragment.remainTime = fragment.remainTime - 60 * 1000
        // If the view is gone, the label is skipped but the time still drops, for example from
        // 3,600,000 to 3,540,000.
        fragment.tvSignTimeLeft?.let {
            val remainingTime = Utils.formatRemainingTime(fragment.context!!, fragment.remainTime)
            it.text = remainingTime
        }
    }
}
