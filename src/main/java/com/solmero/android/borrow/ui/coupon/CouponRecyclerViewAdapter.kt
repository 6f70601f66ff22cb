/*
 * Shows a list of coupons in a RecyclerView, optionally followed by a footer row that opens the
 * expired-coupon list. getItemViewType sorts each row into unusable (0), usable (1) or footer (2),
 * and createItemViewHolder picks a layout for that type. bindItem then fills the row and sets its
 * status badge or warning. The views read the selected coupon id and the order amount, and both
 * are fixed at construction. setCoupons and setHasFooter change the rows and redraw the whole
 * list.
 */
package com.solmero.android.borrow.ui.coupon

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.solmero.android.borrow.R
import com.solmero.android.borrow.service.entity.CouponListEntity
import com.solmero.android.borrow.util.FormatterUtil

/**
 * The list passed in is the adapter's own storage. setCoupons clears it in place, so the caller's
 * list changes too.
 */
class CouponRecyclerViewAdapter(private val context: Context, private val mValues: MutableList<CouponListEntity.CouponEntity>, private val listener: CouponListFragment.OnListFragmentInteractionListener?, private val selectedCouponId: Long, private val orderAmount: Double) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var hasFooter: Boolean = false

    // 0: unusable coupon, 1: usable coupon, 2: footer linking to the expired coupons
    override fun getItemViewType(position: Int): Int {
        // The footer sits one past the last coupon. It is only reached when hasFooter makes
        // getItemCount return size + 1.
        if (position == mValues.size) {
            return 2
        }
        val coupon = mValues[position]
        // A negative orderAmount turns off the amount check. With orderAmount 100, a coupon
        // deducting 100 is type 0, and at 150 it is type 1.
        return if (coupon.isExpired || coupon.isUsed || orderAmount >= 0.0 && orderAmount <= coupon.deductAmount) {
            0
        } else {
            1
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder builds every holder as ViewHolder.
        bindItem(holder as ViewHolder, position)
    }

    inner class ViewHolder constructor(val mView: View) : RecyclerView.ViewHolder(mView) {

        /**
         * Each view is null when the inflated layout has no view with that id, so the code touches
         * them only through safe calls.
         */
        val titleView: TextView? = mView.findViewById(R.id.txtTitle)
        val contentView: TextView?  = mView.findViewById(R.id.txtContent)
        val numberView: TextView?  = mView.findViewById(R.id.txtNumber)
        val unitView: TextView? = mView.findViewById(R.id.txtUnit)
        val expiredCouponsView: TextView? = mView.findViewById(R.id.txtExpiredCoupons)
        val selectedView: ImageView? = mView.findViewById(R.id.imgSelected)
        val statusView: ImageView? = mView.findViewById(R.id.imgStatus)
        val warningView: TextView? = mView.findViewById(R.id.txtWarning)

        override fun toString(): String {
            return super.toString() + " '" + contentView?.text + "'"
        }
    }

    /**
     * One listener is shared by all rows. It finds its coupon from the tag that bindItem sets.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val coupon = v?.tag as CouponListEntity.CouponEntity
            listener?.onCouponSelected(coupon)
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var layoutId = 0
        when (viewType) {
            0 -> layoutId = R.layout.fragment_coupon_list_item_expired
            1 -> layoutId = R.layout.fragment_coupon_list_item
            2 -> layoutId = R.layout.fragment_coupon_list_item_failures_link
        }
        val v = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(v)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        if (position == mValues.size) {
            // The footer starts CouponListActivity with EXTRA_AVAILABLE set to false.
            holder.expiredCouponsView?.setOnClickListener {
                val activityContext = holder.expiredCouponsView.context
                val intent = Intent(activityContext, CouponListActivity::class.java)
                intent.putExtra("EXTRA_AVAILABLE", false)
                activityContext.startActivity(intent)
            }
        } else {
            holder.titleView?.text = mValues[position].couponDisplayName

            val now = System.currentTimeMillis()
            // Integer division rounds down to whole days. An end date 36 hours away gives 1, and a
            // past date goes negative and is clamped to 0.
            var remainingDay = ((mValues[position].validEndDate - now) / (24 * 60 * 60 * 1000)).toInt()
            if (remainingDay < 0) remainingDay = 0
            // Values 0 to 2 index the string array, so it needs at least three entries. Three or
            // more days shows the label plus the formatted end date.
            holder.contentView?.text = if (remainingDay < 3) context.resources.getStringArray(R.array.coupons_item_expired)[remainingDay] else context.getString(R.string.coupons_item_expired_date) + FormatterUtil.formatDate(mValues[position].validEndDate)

            holder.numberView?.text = mValues[position].deductAmount.toString()

            holder.selectedView?.visibility = if (mValues[position].couponId == selectedCouponId) View.VISIBLE else View.GONE

            when (mValues[position].couponType) {
                // Only discount coupons show "%". Every other type falls back to "元".
                CouponListEntity.CouponType.DERATE_COUPON -> holder.unitView?.text = "元"
                CouponListEntity.CouponType.DISCOUNT_COUPON -> holder.unitView?.text = "%"
                else -> holder.unitView?.text = "元"
            }

            with(holder.mView) {
                tag = mValues[position]
                setOnClickListener(clickListener)
            }
            // Expired wins over used, and used wins over the amount warning. Every branch sets
            // both views' visibility because recycled holders keep the previous row's state.
            if (mValues[position].isExpired) {
                holder.warningView?.visibility = View.GONE
                holder.statusView?.visibility = View.VISIBLE
                holder.statusView?.setImageResource(R.mipmap.img_coupon_expired)
            } else if (mValues[position].isUsed) {
                holder.warningView?.visibility = View.GONE
                holder.statusView?.visibility = View.VISIBLE
                holder.statusView?.setImageResource(R.mipmap.img_coupon_used)
            } else if (orderAmount >= 0
                    && orderAmount <= mValues[position].deductAmount) {
                holder.statusView?.visibility = View.GONE
                holder.warningView?.visibility = View.VISIBLE
                holder.warningView?.text = context.getString(R.string.coupons_item_warning, mValues[position].deductAmount)
            } else {
                holder.statusView?.visibility = View.GONE
                holder.warningView?.visibility = View.GONE
            }
        }
    }

    fun setHasFooter(hasFooter: Boolean) {
        this.hasFooter = hasFooter
        // Toggling the footer adds or removes one row at index mValues.size.
        notifyDataSetChanged()
    }

    fun setCoupons(coupons: Collection<CouponListEntity.CouponEntity>?) {
        this.mValues.clear()
        // A null collection leaves the list empty.
        coupons?.run { this@CouponRecyclerViewAdapter.mValues.addAll(this) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (hasFooter) mValues.size + 1 else mValues.size

}
