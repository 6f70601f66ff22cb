/*
 * Common base for all chat row holders shown here, fixing the generic holder type to Message so
 * each subclass works on its row's message.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.view.View;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;

public abstract class ChatViewHolder extends AbstractBaseRecyclerAdapter.AbstractViewHolder<Message> {
    public ChatViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

}
