/*
 * Base for timed rows that offer an action, holding the OnOperationListener that subclasses call
 * from their click handlers; it is stored as given and may be null.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.view.View;

import com.solmero.android.foxtalk.callback.OnOperationListener;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;

public abstract class OperationMessageViewHolder extends TimeChatViewHolder {
    protected OnOperationListener operationListener;

    public OperationMessageViewHolder(Context context, View itemView, AbstractBaseRecyclerAdapter adapter, OnOperationListener operationListener) {
        super(context, itemView, adapter);
        this.operationListener = operationListener;
    }
}
