/*
 * Shows a RecyclerView list of coupons, used both on the coupon list page and on the coupon picker
 * opened during repayment. Creation arguments are read in onCreate, and the adapter is built there
 * with the host listener set by onAttach. onCreateView then starts loadCoupons. Each list is drawn
 * at once from the CouponsHelper cache when a cached copy exists, then refreshed from the network.
 * Responses are written back to that cache before being shown. Available coupons use the primary
 * cache slot and unavailable coupons use the secondary slot.
 */
package com.solmero.android.borrow.ui.coupon

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solmero.android.borrow.BorrowApplication
import com.solmero.android.borrow.R
import com.solmero.android.borrow.service.CouponListRequest
import com.solmero.android.borrow.service.entity.CouponListEntity
import com.solmero.android.component.BaseFragment
import com.solmero.android.network.ContentWrapper
import io.reactivex.functions.Consumer

/**
 * 电子券列表，用在1、电子券列表页，2、还款时，选择电子券页
 */
class CouponListFragment : BaseFragment() {

    companion object {

        const val ARGUMENT_SELECTABLE = "selectable"
        const val ARGUMENT_AVAILABLE = "available"
        const val ARGUMENT_SELECTED_COUPON_ID = "selected-coupon-id"
        const val ARGUMENT_REPAYMENT_AMOUNT = "repayment-amount"

        /**
         * Packs the arguments into a Bundle so they survive fragment recreation. The default
         * repaymentAmount of -1.0 means no amount was given, and that turns off sorting in
         * setAvailableData.
         */
        @JvmStatic
        fun newInstance(selectedCouponId: Long, selectable: Boolean, available: Boolean,repaymentAmount: Double = -1.0) =
                CouponListFragment().apply {
                    arguments = Bundle().apply {
                        putLong(ARGUMENT_SELECTED_COUPON_ID, selectedCouponId)
                        putBoolean(ARGUMENT_SELECTABLE, selectable)
                        putBoolean(ARGUMENT_AVAILABLE, available)
                        putDouble(ARGUMENT_REPAYMENT_AMOUNT, repaymentAmount)
                    }
                }
    }

    // 是否显示可用电子券
    private var available = true

    // 控制是否可点击，即选择电子券
    private var selectable: Boolean = false

    // 已选电子券 id
    private var selectedCouponId: Long = 0

    // 还款额，只有 是可点击 时才有效
    private var repaymentAmount: Double = 0.0

    // 适配器
    private lateinit var adapter: CouponRecyclerViewAdapter

    private lateinit var emptyView: View

    /**
     * Set in onAttach, which runs before onCreate, so the adapter built in onCreate receives the
     * host activity.
     */
    private var listener: OnListFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            this.selectable = it.getBoolean(ARGUMENT_SELECTABLE)
            this.available =it.getBoolean(ARGUMENT_AVAILABLE)
            this.selectedCouponId = it.getLong(ARGUMENT_SELECTED_COUPON_ID)
            this.repaymentAmount = it.getDouble(ARGUMENT_REPAYMENT_AMOUNT)
        }

        adapter = CouponRecyclerViewAdapter(context = context!!,
                mValues = mutableListOf(),
                listener = listener,
                selectedCouponId = selectedCouponId,
                orderAmount = repaymentAmount
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_coupon_list, container, false)

        // 处理空数据页
        emptyView = view.findViewById(R.id.layoutEmpty)

        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.list)) {
            if (this is RecyclerView) {
                layoutManager = LinearLayoutManager(this@CouponListFragment.context)
                adapter = this@CouponListFragment.adapter

                // 处理列表数据
                loadCoupons()

            }
        }
        return view
    }

    /**
     * The flags pick which requests run. If available is true and selectable is false (list page),
     * both lists are fetched; the unavailable result only adds a footer. If selectable is true
     * (picker), only the available list is fetched. If available is false, only the unavailable
     * list is fetched. The loading indicator is shown only when there is no cached copy to show
     * meanwhile.
     */
    private fun loadCoupons() {

        if(available){

            if(CouponsHelper.getPrimaryCoupon()!=null){
                setAvailableData(CouponsHelper.getPrimaryCoupon())
            }else{
                showLoading(true)
            }
            BorrowApplication.nbaRetrofit
                    .create(CouponListRequest::class.java)
                    .availableCoupons
                    .let {
                        request(
                                "getCouponList",
                                it,
                                Consumer<ContentWrapper<CouponListEntity>> {

                                    hideLoading(true)
                                    CouponsHelper.setPrimaryCoupon(it.content)
                                    setAvailableData(it.content)

                                })
                    }
        }

        // The `!available` guard keeps a second loading indicator from appearing when the
        // available request already showed one.
        if(!selectable) {
            if (CouponsHelper.getSecondaryCoupon() != null) {
                setUnavailableData(CouponsHelper.getSecondaryCoupon())
            } else if (!available) {
                showLoading(true)
            }

            BorrowApplication.nbaRetrofit
                    .create(CouponListRequest::class.java)
                    .unavailableCoupons
                    .let {
                        request(
                                "getCouponList",
                                it,
                                Consumer<ContentWrapper<CouponListEntity>> {

                                    hideLoading(true)
                                    CouponsHelper.setSecondaryCoupon(it.content)
                                    setUnavailableData(it.content)

                                })
                    }
        }
    }

    /**
     * Sorts only when a positive repayment amount was passed, which only the picker does. For
     * example, deduct amounts [5, 20, 10] become [20, 10, 5], putting the largest discount first.
     * The sort reorders the received list in place before the adapter gets it.
     */
    fun setAvailableData(data: CouponListEntity?) {

        if (this.repaymentAmount > 0 && data != null) {

            // 电子券排序，只有 还款且需要选择券时需要排序

            data.list?.let {
                if(it.size>1){
                    it.sortByDescending {
                        it.deductAmount
                    }
                }
            }

        }

        adapter.setCoupons(data?.list)
        // Whether the empty view shows depends on the server's totalRecords count, not on the list
        // length.
        if (data != null && data!!.totalRecords > 0) {
            emptyView.visibility = View.GONE
        } else {
            emptyView.visibility = View.VISIBLE
        }

    }

    /**
     * In unavailable mode this result fills the list and controls the empty view. In available
     * mode it only turns on the adapter footer when unavailable coupons exist, and the list
     * contents are left unchanged.
     */
    fun setUnavailableData(data: CouponListEntity?) {

        if (!available) {
            adapter.setCoupons(data?.list)
            if (data != null && data!!.totalRecords > 0) {
                emptyView.visibility = View.GONE
            } else {
                emptyView.visibility = View.VISIBLE
            }
        } else {
            if (data != null && data!!.totalRecords > 0) {
                adapter.setHasFooter(true)
            }
        }
    }

    /**
     * Throws if the host activity does not implement OnListFragmentInteractionListener, so every
     * host must implement it even when selection is off.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnListFragmentInteractionListener {
        fun onCouponSelected(item: CouponListEntity.CouponEntity?)
    }
}
