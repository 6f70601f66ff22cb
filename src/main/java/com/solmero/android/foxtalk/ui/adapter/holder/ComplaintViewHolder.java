package com.solmero.android.foxtalk.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;

/**
 * Has no view of its own; only subclasses can construct it.
 */
public class ComplaintViewHolder extends RecyclerView.ViewHolder {
    protected ComplaintViewHolder() {
        super(null);
    }
}
