/*
 * Shows the verification items a loan application can complete to raise its credit, grouped into
 * three grids, and submits the increase request. When the intent carries no loan app id, it first
 * fetches the current loan and then its items in one chained call; otherwise it fetches the items
 * directly. Tapping an item opens that item's own screen for a result, and a successful result
 * reloads the list. Subclasses can change the submit action and react to item taps through two
 * open hooks.
 */
package com.solmero.android.borrow.ui.credit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayout
import android.view.View

import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.common.Constants
import com.solmero.android.borrow.service.BorrowQueryRequest
import com.solmero.android.borrow.service.IncreaseCreditAuthRequest
import com.solmero.android.borrow.service.entity.AuthItemEntity
import com.solmero.android.network.ContentWrapper
import com.solmero.android.network.retrofit.ServiceCreator
import com.solmero.android.widgets.ToastUtil

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_increase_credit.*
import kotlinx.android.synthetic.main.item_credit_auth.view.*

open class IncreaseCreditActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Intent extra key for the loan app id; a missing extra reads as 0.
         */
        val LOAN_APP_ID: String = "IncreaseCreditActivity.LoanAppID"
    }

    /**
     * the loan app id
     */
    var loanAppId: Long = 0

    /**
     * The request code
     */
    private val requestCode: Int = Constants.nextId()

    override fun getLayoutId(): Int {
        return R.layout.activity_increase_credit
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back_white)
        setTitle(R.string.increase_credit)

        // try to obtain the current loan app id from the intent
        loanAppId = intent.getLongExtra(LOAN_APP_ID, 0L)
        // An id of 0 means none was passed, so the id is first taken from the current loan.
        if(loanAppId == 0L) {
            requestLoanInfo()
        }
        else {
            // request the auth items
            requestAuthItems()
        }

        btnSubmitIncreaseCredit.setOnClickListener(this::handleBtnSubmit)
    }

    protected open fun handleBtnSubmit(view: View) {
        submitIncreaseCredit()
    }

    // Finishes with RESULT_OK only when the server reports isResult true; a false result shows a
    // connection toast and keeps the screen open, and an error shows its message.
    protected fun submitIncreaseCredit() {
        showLoading(true)
        request("submitIncreaseCredit",
                retrofit.create(IncreaseCreditAuthRequest::class.java).submitIncreaseCredit(loanAppId, "increase_credit"),
                Consumer {
                    hideLoading(false)
                    if (it.content.isResult) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastUtil.show(this@IncreaseCreditActivity, R.string.cannot_connect_to_servcer)
                    }
                },
                Consumer {
                    hideLoading(false)
                    ToastUtil.show(this@IncreaseCreditActivity, it.message)
                }
        )
    }

    /**
     * Request the auth items
     */
    private fun requestAuthItems() {
        showLoading(true)
        request("requestAuthItems",
                retrofit.create(IncreaseCreditAuthRequest::class.java).requestIncreaseCreditItems(loanAppId, "increase_credit"),
                Consumer {
                    hideLoading(false)
                    renderAuthItems(it)
                },
                Consumer {
                    hideLoading(false)
                    ToastUtil.show(this@IncreaseCreditActivity, it.message)
                }
        )
    }

    /**
     * Request the loan info
     */
    private fun requestLoanInfo() {
        // Chains two requests: the current-loan response supplies loanAppId, which is stored on
        // the field before the item request is built, so the second call and any later submit or
        // refresh use it. Unlike requestAuthItems, no loading dialog is shown here.
        addDisposable(ServiceCreator.createFlowable("requestLoanInfo", retrofit.create(BorrowQueryRequest::class.java)
                .requestCurrentLoan())
                .flatMap{
                    loanAppId = it.content.loanAppId
                    ServiceCreator.createFlowable("requestAuthItems",
                            retrofit.create(IncreaseCreditAuthRequest::class.java)
                                    .requestIncreaseCreditItems(loanAppId, "increase_credit"))
                }
                .subscribe({
                    renderAuthItems(it)
                },
                {
                    ToastUtil.show(this@IncreaseCreditActivity, it.message)
                })
        )
    }

    /**
     * Render the auth items
     */
    private fun renderAuthItems(wrapper: ContentWrapper<AuthItemEntity>) {
        // first, remove all views
        llLivingAutuItems.removeAllViews()
        // All three grids are cleared so a refresh after returning from an item screen does not
        // duplicate views.
        llPersonalPublicInfo.removeAllViews()
        llAssetsCertification.removeAllViews()
        // Submit is enabled if at least one condition is completed; conditions completed false,
        // true, false give true.
        var enableSubmit = false
        for(item in wrapper.content.conditions) {
            enableSubmit = enableSubmit || item.isCompleted
            // find the auth item
            val authItem = Constants.authItems.firstOrNull { it.code?.contains(item.conditionContent ?: return@firstOrNull false) == true }
            if(authItem != null) {
                // now add the item view
                val view = layoutInflater.inflate(R.layout.item_credit_auth, llLivingAutuItems, false)
                view.ivItemIcon.setImageResource(authItem.iconRes)
                view.tvItemTitle.setText(authItem.titleRes)
                view.ivVerified.visibility = if (item.isCompleted) View.VISIBLE else View.GONE
                view.tvItemAuthStatus.setText(if (item.isCompleted) R.string.proved else R.string.unVerified)
                view.tvItemAuthStatus.setTextColor(resources.getColor(
                        if (item.isCompleted) R.color.C12 else R.color.C10))
                // Completed items are disabled, so only unfinished items respond to taps.
                view.isEnabled = !item.isCompleted
                val params = GridLayout.LayoutParams()
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
                // A category other than these three leaves the view out of every grid.
                when(authItem.category) {
                    "LIVING_CONSUMPTION" -> {
                        rlLivingConsumption.visibility = View.VISIBLE
                        llLivingAutuItems.addView(view, params)
                    }
                    "ASSETS_CERTIFICATION" -> {
                        rlAssetsCert.visibility = View.VISIBLE
                        llAssetsCertification.addView(view, params)
                    }
                    "PERSONAL_PUBLIC_INFO" -> {
                        rlPersonalPublicInfo.visibility = View.VISIBLE
                        llPersonalPublicInfo.addView(view, params)
                    }
                }
                view.setOnClickListener(this)
                // The tag carries the matched item for onClick; padding placeholders get no tag
                // and are ignored there.
                view.tag = authItem
            }

        }
        // update the submit button's state
        btnSubmitIncreaseCredit.isEnabled = enableSubmit
        // pad each grid with invisible items up to 3 children
        val makeSure3Items = { vg: GridLayout ->
            while(vg.childCount < 3) {
                // Placeholders get the same weight-1 column spec as real items so they take equal
                // space; a grid with one real item gets two invisible ones.
                val params = GridLayout.LayoutParams()
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
                val child = layoutInflater.inflate(R.layout.item_credit_auth, vg, false)
                child.visibility = View.INVISIBLE
                vg.addView(child, params)
            }
        }
        makeSure3Items(llLivingAutuItems)
        makeSure3Items(llPersonalPublicInfo)
        makeSure3Items(llAssetsCertification)
    }

    override fun onClick(v: View?) {
        // Only views tagged in renderAuthItems hold an AUTH_ITEM; other clicks do nothing.
        val authItem = v?.tag
        if(authItem is Constants.AUTH_ITEM) {
            // The item screen is launched before the hook runs, so subclass tracking happens after
            // launch.
            authItem.startForResult(this, requestCode)
            onAuthItemSelected(authItem)
        }
    }

    /**
     * Called to notify that an auth item has been selected
     *
     * @param authItem
     * the selected item
     */
    protected open fun onAuthItemSelected(authItem: Constants.AUTH_ITEM) {
        // do nothing by default
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with another request code or without RESULT_OK leave the list unchanged.
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // refresh the auth items
            requestAuthItems()
        }
    }


}
