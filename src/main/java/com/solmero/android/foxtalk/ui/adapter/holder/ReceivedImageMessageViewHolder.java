/*
 * Image row that differs from its parent only in inflating the received-image layout; sizing,
 * Glide loading and opening the photo viewer on tap are inherited.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;

public class ReceivedImageMessageViewHolder extends ImageMessageViewHolder {

    public ReceivedImageMessageViewHolder(Context context, ViewGroup parent, AbstractBaseRecyclerAdapter<Message, ?> adapter, OnMessageOperationListener operationListener, FragmentManager fragmentManager, long userId) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself.
        super(context, LayoutInflater.from(parent.getContext()).inflate( R.layout.foxtalk_layout_received_image_message_list_item, parent, false), adapter, operationListener, fragmentManager, userId);
    }

}
