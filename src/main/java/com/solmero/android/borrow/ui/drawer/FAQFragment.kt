/*
 * Drawer FAQ page, shown by HostActivity for id 3. It supplies only a layout and title, and adds
 * no view setup.
 */
package com.solmero.android.borrow.ui.drawer

import android.os.Bundle
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseFragment

class FAQFragment : BaseFragment() {
    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId() = R.layout.fragment_bankcard

    override fun getTitleRes() = R.string.mainDrawer_faq

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
