/*
 * Shows the coupon list screen, in either available or unavailable mode as chosen by the
 * EXTRA_AVAILABLE intent flag. It hosts CouponListFragment in view-only mode and has a menu entry
 * that opens the coupon rules page.
 */
package com.solmero.android.borrow.ui.coupon

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.service.entity.CouponListEntity

class CouponListActivity:BaseActivity(),CouponListFragment.OnListFragmentInteractionListener{

    override fun getLayoutId() = R.layout.activity_coupon_list

    companion object {
        const val EXTRA_AVAILABLE = "EXTRA_AVAILABLE"
    }

    private var available = true

    override fun initView(bundle: Bundle?) {

        // A missing extra defaults to true, so callers must pass false explicitly to get the
        // unavailable-coupons screen.
        available = (intent.getBooleanExtra(EXTRA_AVAILABLE,true))
        supportActionBar?.setTitle(getString(if (available) R.string.title_coupons else R.string.title_coupons_unavailable))

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if(bundle==null){

            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, CouponListFragment.newInstance(
                            selectedCouponId = 0,
                            selectable = false,
                            available = available
                    ))
                    .commitNow()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_coupon_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if(item?.itemId==R.id.menuCouponRules){
            navigateTo(CouponRulesActivity::class.java)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The fragment is created with selectable = false, so nothing is done here. The method exists
     * because CouponListFragment.onAttach throws unless the host implements the interface.
     */
    override fun onCouponSelected(item: CouponListEntity.CouponEntity?) {

    }

    override fun isBackEnabled()=true
}
