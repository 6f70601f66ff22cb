/*
 * Estimate row that inflates its own layout and wires only the view with id tvEstimate. A tap
 * there passes the bound message's chat id to the OnOperationListener kept by the parent holder.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnOperationListener;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class EstimateMessageViewHolder extends OperationMessageViewHolder implements View.OnClickListener {

    public EstimateMessageViewHolder(Context context, ViewGroup parent, AbstractBaseRecyclerAdapter adapter, OnOperationListener operationListener) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_estimate_message_list_item, parent, false), adapter, operationListener);
        // Only the estimate view is wired to this holder's onClick, so taps elsewhere in the row
        // are not handled here.
        itemView.findViewById(R.id.tvEstimate).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The listener may be null; the tap then reaches VdsAgent and nothing else.
        if (operationListener != null) {
            operationListener.onOperationSelected(getData().getChatId());
        }
    }
}
