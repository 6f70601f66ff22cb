package com.solmero.android.borrow.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Item click listener that resolves the position from the holder at click time. The holder, parent
 * and adapter fields must be set before use.
 */
class CommonAdapter$1 implements View.OnClickListener {
    WrapperViewHolder holder;
    ViewGroup parent;
    CommonAdapter adapter;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if(CommonAdapter.getOnItemClickListener(adapter) != null) {
            int viewHolderPosition = adapter.getViewHolderPosition(holder);
            CommonAdapter.getOnItemClickListener(adapter).onItemClick(parent, v, adapter.data.get(viewHolderPosition), viewHolderPosition);
        }
    }
}
