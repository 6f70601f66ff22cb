/*
 * Feeds a RecyclerView with a borrower's loan history, one item_loan_record row per entry. The
 * list is held by reference and replaced through setItems. Every row uses a single view holder
 * type whose view fields are bound by AutomaticViewHolderUtil. bindItem formats the application
 * date and status text, then picks a success or failure panel from the item's display status.
 */
package com.solmero.android.borrow.ui.usercenter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.entity.LoanHistoryEntity;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.borrow.util.LoanUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;

import java.util.List;

public class LoanHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<LoanHistoryEntity.LoanHistoryItemEntity> items;
    private LayoutInflater inflater;

    public LoanHistoryAdapter(Context context, List<LoanHistoryEntity.LoanHistoryItemEntity> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty lists are ignored, so the previously shown items stay and no refresh is
     * triggered.
     */
    public void setItems(List<LoanHistoryEntity.LoanHistoryItemEntity> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is passed on but not used, so every row gets a LoanHistoryViewHolder; this is
        // what makes the cast in onBindViewHolder hold.
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((LoanHistoryViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @NonNull
    public LoanHistoryViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.item_loan_record, viewGroup, false);
        return new LoanHistoryViewHolder(itemView);
    }

    public void bindItem(@NonNull LoanHistoryViewHolder viewHolder, int position) {
        LoanHistoryEntity.LoanHistoryItemEntity itemEntity = items.get(position);
        viewHolder.tvApplyDate.setText(context.getString(R.string.applyDate,
                FormatterUtil.formatDate(itemEntity.getAppDate())));
        viewHolder.tvStatus.setText(LoanUtils.getStatusText(context, itemEntity.getDisplayStatus()));
        // Both panels are hidden first because holders are recycled. A status that matches no case
        // below, or an empty status, leaves the row with only the date and the status text.
        viewHolder.llSuccess.setVisibility(View.GONE);
        viewHolder.llFail.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(itemEntity.getDisplayStatus())) {
            // For example, REJECTED shows the fail panel with the low-score and comfort texts,
            // while SETTLED shows the success panel with the formatted contract amount and the
            // maturity turned into text, so 12 becomes "12".
            switch (itemEntity.getDisplayStatus()) {
                case "REJECTED": // 审核不通过
                    viewHolder.llSuccess.setVisibility(View.GONE);
                    viewHolder.llFail.setVisibility(View.VISIBLE);
                    viewHolder.tvFailDesc.setText(context.getString(R.string.scoreTooLow));
                    viewHolder.tvFailTip.setText(context.getString(R.string.comfortWords));
                    break;
                case "APPLY_EXPIRED": // 申请过期
                    viewHolder.llSuccess.setVisibility(View.GONE);
                    viewHolder.llFail.setVisibility(View.VISIBLE);
                    viewHolder.tvFailDesc.setText(context.getString(R.string.applyExpireDesc));
                    viewHolder.tvFailTip.setText(context.getString(R.string.applyExpireTip));
                    break;
                case "UN_ACCEPTED":
                    viewHolder.llSuccess.setVisibility(View.VISIBLE);
                    viewHolder.llFail.setVisibility(View.GONE);
                    viewHolder.llApproveAmount.setVisibility(View.VISIBLE);
                    // Unaccepted offers show the amount row but not the maturity row.
                    viewHolder.llMaturity.setVisibility(View.GONE);
                    viewHolder.tvBorrowAmount.setText(FormatterUtil.formatAmount(itemEntity.getContractAmount()));
                    break;
                case "SETTLED":
                    viewHolder.llSuccess.setVisibility(View.VISIBLE);
                    viewHolder.llFail.setVisibility(View.GONE);
                    viewHolder.llApproveAmount.setVisibility(View.VISIBLE);
                    viewHolder.llMaturity.setVisibility(View.VISIBLE);
                    viewHolder.tvBorrowAmount.setText(FormatterUtil.formatAmount(itemEntity.getContractAmount()));
                    viewHolder.tvDeadline.setText(String.valueOf(itemEntity.getMaturity()));
                    break;
            }
        }
    }

    /**
     * Fields are assigned only by AutomaticViewHolderUtil.bind in the constructor. The success and
     * fail groups each belong to one of the two panels that bindItem toggles.
     */
    public static class LoanHistoryViewHolder extends RecyclerView.ViewHolder{
        @Res
        TextView tvApplyDate;
        @Res
        TextView tvStatus;

        @Res
        View llSuccess;
        @Res
        View llFail;

        // success layout
        @Res
        View llApproveAmount;
        @Res
        View llMaturity;
        @Res
        TextView tvBorrowAmount;
        @Res
        TextView tvDeadline;

        // fail layout
        @Res
        TextView tvFailDesc;
        @Res
        TextView tvFailTip;

        public LoanHistoryViewHolder(View itemView) {
            super(itemView);
            AutomaticViewHolderUtil.bind(this, itemView);
        }
    }

}
