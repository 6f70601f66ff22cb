/*
 * Runs a popup activity where the user picks a coupon for a repayment and returns the choice
 * through the activity result. It loads CouponListFragment in selectable mode with the incoming
 * coupon id and repayment amount. The result is RESULT_OK with the coupon, result code -2 for "no
 * coupon", or RESULT_CANCELED when the backdrop is tapped.
 */
package com.solmero.android.borrow.ui.coupon

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import android.widget.TextView
import com.solmero.android.borrow.R
import com.solmero.android.borrow.service.entity.CouponListEntity

class CouponListPopupActivity:AppCompatActivity(), CouponListFragment.OnListFragmentInteractionListener {

    companion object {
        const val RESULT_KEY_COUPON = "RESULT_KEY_COUPON"
        const val EXTRA_COUPON_ID = "EXTRA_COUPON_ID"
        const val EXTRA_REPAYMENT_AMOUNT = "EXTRA_REPAYMENT_AMOUNT"
    }

    /**
     * If EXTRA_REPAYMENT_AMOUNT is missing, this stays -1.0. Then no non-negative deduct amount
     * passes the check in onCouponSelected, so every coupon tap is ignored.
     */
    private var repaymentAmount = -1.0

    override fun onCouponSelected(item: CouponListEntity.CouponEntity?) {

        if(item!=null){
            // The coupon must be strictly smaller than the repayment. With a repayment of 100, a
            // coupon of 50 is returned, but coupons of 100 or 120 are ignored and the popup stays
            // open.
            if(repaymentAmount>item.deductAmount){
                val intent = Intent()
                intent.run {
                    putExtra(RESULT_KEY_COUPON, item)
                    setResult(Activity.RESULT_OK, this)
                }
            }else{
                // 优惠金额过大，不可使用
                return
            }
        }else{
            // 点击"不使用电子券"选项
            setResult(-2)
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coupon_list_popup)

        val couponId = intent.getLongExtra(EXTRA_COUPON_ID, 0)
        repaymentAmount = intent.getDoubleExtra(EXTRA_REPAYMENT_AMOUNT, -1.0)

        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, CouponListFragment.newInstance(
                            selectedCouponId = couponId,
                            selectable = true,
                            available = true,
                            repaymentAmount = repaymentAmount))
                    .commitNow()
        }

        // Tapping the area outside the list closes the popup as cancelled.
        findViewById<FrameLayout>(R.id.rootLayout).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // Gives the same -2 code as picking the "no coupon" entry, so the caller cannot tell these
        // two actions apart.
        findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            setResult(-2)
            finish()
        }

    }
}
