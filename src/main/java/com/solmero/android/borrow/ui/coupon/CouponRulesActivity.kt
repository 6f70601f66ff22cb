/*
 * Shows the coupon rules screen: a back-enabled activity that inflates its layout and titles the
 * action bar with the rules string.
 */
package com.solmero.android.borrow.ui.coupon

import android.os.Bundle

import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity

class CouponRulesActivity : BaseActivity() {
    override fun isBackEnabled(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_coupon_rules

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(getString(R.string.coupons_rule_title))
    }
}
