/*
 * Drawer page for bank cards. It gives BaseFragment only its layout and title, and its initView
 * sets up no views.
 */
package com.solmero.android.borrow.ui.drawer

import android.os.Bundle
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseFragment

/**
 * 我的银行卡
 */
class BankCardFragment : BaseFragment() {
    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId() = R.layout.fragment_bankcard

    override fun getTitleRes() = R.string.mainDrawer_bankcard

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
