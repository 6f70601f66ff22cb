/*
 * Lists banks in a RecyclerView, one row per PublicCardBankEntity, each showing a logo looked up
 * by bank name through BankUtils.getBankStyle, the name, and a check mark. The check mark appears
 * when the current keyword is a substring of the row's name. Tapping a row passes the name, the
 * logo resource and the id to the registered OnItemClickListener. setKeyword stores the keyword
 * without refreshing rows, so marks change only when rows are bound again, for example after
 * setEntities.
 */
package com.solmero.android.borrow.ui.auth.subauth.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.entity.PublicCardBankEntity;
import com.solmero.android.borrow.util.BankUtils;

import java.util.List;

public class PublishCardBankAdapter extends RecyclerView.Adapter {
    private static final String TAG = "PublishCardBankAdapter";
    private Context context;
    /**
     * May be null when passed to the constructor; getItemCount then reports zero rows.
     */
    private List<PublicCardBankEntity> entities;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private String keyword;

    public PublishCardBankAdapter(Context context, List<PublicCardBankEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A null or empty list is ignored, so the previous rows stay on screen and no refresh is made.
     */
    public void setEntities(List<PublicCardBankEntity> entities) {
        if (entities != null && !entities.isEmpty()) {
            this.entities = entities;
            notifyDataSetChanged();
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public PublicCardBankViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PublicCardBankViewHolder(inflater.inflate(R.layout.item_salary_auth_bank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((PublicCardBankViewHolder) holder, position);
    }

    /**
     * Every branch sets the check mark's visibility because holders are recycled; a mark left
     * visible from an earlier row would otherwise show on this one. With keyword "City", a row
     * named "City Bank" shows the mark and a row named "Union Bank" hides it.
     */
    public void bindItem(@NonNull PublicCardBankViewHolder holder, int position) {
        final PublicCardBankEntity entity = entities.get(position);
        Pair<Integer, Integer> result = BankUtils.getBankStyle(entity.getName());
        holder.logoView.setImageResource(result.first);
        holder.nameView.setText(entity.getName());
        if (!TextUtils.isEmpty(keyword)) {
            if (entity.getName().contains(keyword)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        // The listener is set again on every bind so a recycled row reports the entity it now
        // shows rather than the one it showed before.
        holder.itemView
                .setOnClickListener(v -> PublishCardBankAdapter.this.onEntityClick(entity, result, v));
    }

    /**
     * The logo passed on is the same resource shown in the row; without a registered listener the
     * tap does nothing.
     */
    private void onEntityClick(PublicCardBankEntity entity, Pair<Integer, Integer> result, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(entity.getName(), result.first, entity.getId());
        }
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public interface OnItemClickListener {

        void onItemClick(String bankName, int bankLogo, String bankID);
    }

    public static class PublicCardBankViewHolder extends RecyclerView.ViewHolder {

        ImageView selectedIcon;
        ImageView logoView;
        TextView nameView;

        public PublicCardBankViewHolder(View itemView) {
            super(itemView);
            this.selectedIcon = itemView.findViewById(R.id.ivSelected);
            this.logoView = itemView.findViewById(R.id.ivBankLogo);
            this.nameView = itemView.findViewById(R.id.tvBankName);
        }
    }
}
