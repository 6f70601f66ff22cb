/*
 * Shows the deposit account screen. It sets the title, sends clicks on the password row and the
 * FAQ link to onClick, and shows the real name passed in the intent when one is given.
 */
package com.solmero.android.borrow.ui.deposit

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.common.Constant
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.extensions.setOnClickListeners
import com.solmero.android.web.WebControllerActivity

class DepositAccountActivity : BaseActivity(), View.OnClickListener {
    companion object {}


    override fun getLayoutId() = R.layout.layout_activity_deposit_account


    override fun initView(savedInstanceState: Bundle?) {
        setTitle(R.string.deposit_account)

        var rlDepositPsd = findViewById<RelativeLayout>(R.id.rlDepositPsd)
        var tvFAQ = findViewById<TextView>(R.id.tvFAQ)
        setOnClickListeners(this, rlDepositPsd, tvFAQ)

        if (intent.getStringExtra("EXTRA_REALNAME") != null) {
            var tvDepositRealName = findViewById<TextView>(R.id.tvDepositRealName)
            tvDepositRealName.text = intent.getStringExtra("EXTRA_REALNAME")
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // Each view is looked up again and compared by reference with the clicked view. The
            // password row opens a deposit web page for the "PASSWORD" action with the current
            // loan app id, and a click from any other view does nothing.
            findViewById<RelativeLayout>(R.id.rlDepositPsd) -> DepositWebActivity.start(this, "PASSWORD", Utils.getLoanAppId().toString(), false)
            findViewById<TextView>(R.id.tvFAQ) -> WebControllerActivity.openPage(this, Constant.FAQLink.verifyAndSign3Detail, "")
        }
    }

}
