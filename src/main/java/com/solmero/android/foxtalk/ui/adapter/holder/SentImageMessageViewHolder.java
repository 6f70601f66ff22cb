/*
 * Image row that inflates the sent-image layout and wires its resend button. A resend tap passes
 * the bound message to the listener's onMessageDelete, and what follows is up to the listener.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SentImageMessageViewHolder extends ImageMessageViewHolder {

    public SentImageMessageViewHolder(Context context, ViewGroup parent, AbstractBaseRecyclerAdapter<Message, ?> adapter, OnMessageOperationListener operationListener, FragmentManager fragmentManager, long userId) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_sent_image_message_list_item, parent, false), adapter, operationListener, fragmentManager, userId);
        // resend is used without a null check, so the sent-image layout must contain a view with
        // id resend.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onResendClick(v);
            }
        });
    }

    /**
     * Reads the message bound at tap time, and does nothing when the holder was built without a
     * listener.
     */
    public void onResendClick(View v) {
        if (operationListener != null) {
            operationListener.onMessageDelete(getData());
        }
    }
}
