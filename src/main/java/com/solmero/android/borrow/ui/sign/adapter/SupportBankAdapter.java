/*
 * Binds a list of bank limit entries into RecyclerView rows. Each row shows a bank logo, the bank
 * name, and the single-transaction and daily limits, both converted with
 * FormatterUtil.toTenThousands. The list is supplied at construction and can be replaced through
 * updateBankLimits, which triggers a full rebind. Each row's views are located by
 * AutomaticViewHolderUtil from the holder's @Res fields.
 */
package com.solmero.android.borrow.ui.sign.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.entity.BankListLimitEntity;
import com.solmero.android.borrow.util.BankUtils;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;

import java.util.List;

public class SupportBankAdapter extends RecyclerView.Adapter<SupportBankAdapter.SupportBankViewHolder> {

    private Context context;
    private List<BankListLimitEntity.BankLimit> bankLimits;
    private LayoutInflater inflater;

    public SupportBankAdapter(
            Context context, List<BankListLimitEntity.BankLimit> bankLimits) {
        this.context = context;
        this.bankLimits = bankLimits;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty lists are ignored, so this method can never clear the adapter; the previous
     * rows stay on screen.
     */
    public void updateBankLimits(List<BankListLimitEntity.BankLimit> bankLimits) {
        if (bankLimits != null && bankLimits.size() > 0) {
            this.bankLimits = bankLimits;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public SupportBankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bank_limit, parent, false);
        return new SupportBankViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder against it.
        return bankLimits == null ? 0 : bankLimits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SupportBankViewHolder holder, int position) {
        BankListLimitEntity.BankLimit bankLimit = bankLimits.get(position);
        // getBankStyle returns a Pair, and only its first element, an image resource, is used
        // here; BankCardActivity also uses the second element as a card background.
        holder.ivBankLogo.setImageResource(BankUtils.getBankStyle(bankLimit.getBankName()).first);
        holder.tvBankName.setText(bankLimit.getBankName());
        // Both limits are converted the same way and passed to R.string.bankLimit as two integer
        // arguments, single-transaction first and daily second.
        int singleAmountWan = FormatterUtil.toTenThousands(bankLimit.getMaxSingleAmount());
        int dayAmountWan = FormatterUtil.toTenThousands(bankLimit.getMaxDayAmount());
        holder.tvBankLimit.setText(
                context.getString(R.string.bankLimit, singleAmountWan, dayAmountWan));
    }

    public static class SupportBankViewHolder extends RecyclerView.ViewHolder {

        @Res
        ImageView ivBankLogo;

        @Res
        TextView tvBankName;

        @Res
        TextView tvBankLimit;

        public SupportBankViewHolder(View itemView) {
            super(itemView);
            // The @Res fields stay null until bind fills them from itemView, so this call must run
            // in the constructor before any onBindViewHolder touches them.
            AutomaticViewHolderUtil.bind(this, itemView);
        }
    }

}
