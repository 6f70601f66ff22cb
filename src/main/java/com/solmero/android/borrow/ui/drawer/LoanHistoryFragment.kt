/*
 * Drawer page for loan history, shown by HostActivity for id 2. It gives BaseFragment only its
 * layout and title, and adds no view setup.
 */
package com.solmero.android.borrow.ui.drawer

import android.os.Bundle
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseFragment

/**
 * 借款记录
 */
class LoanHistoryFragment : BaseFragment() {
    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId() = R.layout.fragment_bankcard

    override fun getTitleRes() = R.string.mainDrawer_loan_history

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
