/*
 * Shows the borrower's current loan application id and lets the user send one of two clear
 * requests for it. `initView` starts a borrower-info request, stores `loanAppId` from the response
 * and enables the two clear rows only when that id is above 0. Both click handlers reuse the
 * stored id, do nothing while it is still 0, and close the screen after a successful response. Any
 * request error hides the loading view and shows the throwable's message as a toast.
 */
package com.solmero.android.borrow.ui

import android.os.Bundle
import android.view.View
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.service.BorrowQueryRequest
import com.solmero.android.borrow.service.entity.BooleanEntity
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity
import com.solmero.android.network.ContentWrapper
import com.solmero.android.widgets.ToastUtil
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_super_user.*

class SuperUserActivity : BaseActivity() {
    // Holds 0 until the borrower-info response arrives, and each click handler treats 0 as
    // "nothing loaded yet".
    private var loanAppId: Long = 0

    override fun getLayoutId() = R.layout.activity_super_user

    override fun initView(savedInstanceState: Bundle?) {
        showLoading(true)
        request("requestCurrentLoan",
            retrofit.create(BorrowQueryRequest::class.java).getBorrowerInfo(),
            Consumer<ContentWrapper<BorrowerInfoEntity>> { wrapper ->
                hideLoading()
                loanAppId = wrapper.content.loanAppId
                tvLoanID.text = loanAppId.toString()
                // An id of 0 or below, for example -1, disables both rows, so no clear request can
                // be sent from them.
                if (loanAppId > 0) {
                    llClearLoanInfo.isEnabled = true
                    rlClearUserInfo.isEnabled = true
                } else {
                    llClearLoanInfo.isEnabled = false
                    rlClearUserInfo.isEnabled = false
                }
            },
            Consumer<Throwable> { throwable ->
                hideLoading()
                ToastUtil.show(this@SuperUserActivity, throwable.message)
            }
        )

        // Listeners are attached before the response returns, so a tap in that window reaches the
        // handler's zero check.
        llClearLoanInfo.setOnClickListener(this::clearLoanInfo)

        rlClearUserInfo.setOnClickListener(this::clearUserInfo)
    }


    private fun clearLoanInfo(view: View) {
        // Only 0 is rejected here; a negative id is blocked only because its row was disabled.
        if (loanAppId == 0.toLong()) {
            return
        }
        showLoading(false)
        request("clearLoanInfo", retrofit.create(BorrowQueryRequest::class.java).clearLoanInfo(loanAppId), Consumer<ContentWrapper<BooleanEntity>> { wrapper ->
            hideLoading()
            ToastUtil.show(this@SuperUserActivity, getString(R.string.success))
            // Closing the screen after success means the id loaded here is not reused for a second
            // request.
            finish()
        }, Consumer<Throwable> { throwable ->
            hideLoading()
            ToastUtil.show(this@SuperUserActivity, throwable.message)
        })
    }

    private fun clearUserInfo(view: View) {
        // Same zero check as in `clearLoanInfo`, for the same reason.
        if (loanAppId == 0.toLong()) {
            return
        }
        showLoading(false)
        request("clearUserInfo", retrofit.create(BorrowQueryRequest::class.java).clearUserInfo(loanAppId), Consumer<ContentWrapper<BooleanEntity>> { wrapper ->
            hideLoading()
            ToastUtil.show(this@SuperUserActivity, getString(R.string.success))
            finish()
        }, Consumer<Throwable> { throwable ->
            hideLoading()
            ToastUtil.show(this@SuperUserActivity, throwable.message)
        })
    }


}
