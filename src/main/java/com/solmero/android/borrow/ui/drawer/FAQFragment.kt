package com.solmero.android.borrow.ui.drawer

import android.os.Bundle
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseFragment

class FAQFragment : BaseFragment() {
    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Reuses fragment_bankcard, so this screen differs from the others only by its title.
     */
    override val layoutId: Int
        get() = R.layout.fragment_bankcard

    override val titleRes: Int
        get() = R.string.mainDrawer_faq

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
