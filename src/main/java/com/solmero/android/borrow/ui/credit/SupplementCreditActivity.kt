/*
 * Reuses the credit-increase screen for supplementary verification: it keeps the parent's whole
 * load, render and submit flow, replaces the title and texts, and adds analytics events under
 * "P3025" for the page view, for item taps and for the submit tap.
 */
package com.solmero.android.borrow.ui.credit

import android.os.Bundle
import android.view.View

import com.solmero.android.borrow.R
import com.solmero.android.borrow.common.Constants
import com.solmero.android.borrow.common.ULoanAnalytics

import kotlinx.android.synthetic.main.activity_increase_credit.*

class SupplementCreditActivity : IncreaseCreditActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        // super runs first so the parent's title and texts are then replaced by this screen's own.
        super.initView(savedInstanceState)
        setTitle(R.string.more_auth)
        tvCreditTitle.text = getString(R.string.more_auth_desc)
        tvSubmitHint.text = getString(R.string.one_chance_to_provide)
        trackPage("P3025")
    }

    override fun onAuthItemSelected(authItem: Constants.AUTH_ITEM) {
        // Codes not listed here send no event; the item screen has already been opened by the
        // parent either way.
        when(authItem.code) {
            "SOCIAL_SECURITY_AGENCY" ->
                ULoanAnalytics.track("supplementshebao_click", "P3025")
            "ACCUMULATION_FUND_AGENCY" ->
                ULoanAnalytics.track("supplement_gongjijin_click", "P3025")
            "JINGDONG_AGENCY" ->
                ULoanAnalytics.track("supplement_jd_click", "P3025")
            "REVENUE_EXPENDITURE" ->
                ULoanAnalytics.track("supplement_gongzi_click", "P3025")
            "CREDIT_AGENCY" ->
                ULoanAnalytics.track("supplement_renhang_click", "P3025")
            "CREDIT_CARD" ->
                ULoanAnalytics.track("supplement_credit_click", "P3025")
        }
    }

    override fun handleBtnSubmit(view: View) {
        // The event is sent before submitting, so it is recorded even if the request fails.
        ULoanAnalytics.track("accredit_supplement_submit", "P3025")
        submitIncreaseCredit()
    }

}
