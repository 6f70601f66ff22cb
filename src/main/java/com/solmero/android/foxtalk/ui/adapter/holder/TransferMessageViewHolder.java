/*
 * Transfer row whose view with id transfer, when tapped, calls the listener's onOperationCancel
 * and then disables itself.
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

public class TransferMessageViewHolder extends OperationMessageViewHolder implements View.OnClickListener {

    public TransferMessageViewHolder(Context context, ViewGroup parent, AbstractBaseRecyclerAdapter adapter, OnOperationListener operationListener) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_transfer_message_list_item, parent, false), adapter, operationListener);
        itemView.findViewById(R.id.transfer).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Unlike the estimate row there is no null check, so this holder needs a non-null
        // listener.
        operationListener.onOperationCancel();
        // Disabling the tapped view stops a second tap from calling the listener again; nothing in
        // this holder re-enables it.
        v.setEnabled(false);
    }
}
