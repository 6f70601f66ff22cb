/*
 * Hosts one drawer page chosen by the KEY_FRAGMENT_ID intent extra, which defaults to 1, the bank
 * cards page. The page class is looked up in a shared id-to-class map and created through its
 * no-argument constructor. It is then placed in R.id.content under a tag equal to its id.
 */
package com.solmero.android.borrow.ui.drawer

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.util.SparseArrayCompat
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity

class HostActivity : BaseActivity() {
    companion object {

        /**
         * Fragments 管理器
         *
         * 内容
         * 1.我的银行卡
         * 2.借款记录
         * 3.常见问题
         * 4.设置
         */
        private val FRAGMENTS by lazy {
            SparseArrayCompat<Class<*>>().apply {
                put(1, BankCardFragment::class.java)
                put(2, LoanHistoryFragment::class.java)
                put(3, FAQFragment::class.java)
                put(4, SettingsFragment::class.java)
            }
        }

    }

    override fun getLayoutId() = R.layout.activity_host

    override fun initView(savedInstanceState: Bundle?) {

        val fragId = intent.extras.getInt("KEY_FRAGMENT_ID", 1)
        // Checking the tag first means a page the fragment manager has already restored is not
        // added a second time. For example, id 2 is tagged "2".
        if (supportFragmentManager?.findFragmentByTag(fragId.toString()) == null) {
            val fragment = FRAGMENTS[fragId]?.newInstance() as Fragment
            supportFragmentManager?.beginTransaction()?.replace(R.id.content, fragment, fragId.toString())?.commitAllowingStateLoss()
        }
    }
}
