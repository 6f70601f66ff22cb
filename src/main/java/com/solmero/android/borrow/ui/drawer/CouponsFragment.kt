/*
 * Drawer page for coupons. It inflates the same fragment_bankcard layout as the other drawer pages
 * and adds no view setup of its own.
 */
package com.solmero.android.borrow.ui.drawer

import android.os.Bundle
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseFragment

/**
 * 我的优惠券
 */
class CouponsFragment : BaseFragment() {
    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId() = R.layout.fragment_bankcard

    override fun getTitleRes() = R.string.mainDrawer_coupon

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
