package com.solmero.android.foxtalk.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Only subclasses can construct it, each with its own row view.
 */
public class ComplaintViewHolder extends RecyclerView.ViewHolder {
    protected ComplaintViewHolder(View itemView) {
        super(itemView);
    }
}
