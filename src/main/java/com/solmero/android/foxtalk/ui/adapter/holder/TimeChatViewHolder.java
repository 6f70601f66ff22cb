/*
 * Adds a time label to chat rows and keeps the adapter, so bindData can compare this message's
 * send time with the item just above it.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.utils.TimeUtils;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;

public class TimeChatViewHolder extends ChatViewHolder {
    TextView timeView;
    /**
     * Read during binding to fetch the neighbouring message; subclasses also use it, such as image
     * rows listing all messages.
     */
    protected AbstractBaseRecyclerAdapter<Message, ?> adapter;

    public TimeChatViewHolder(Context context, View itemView, AbstractBaseRecyclerAdapter<Message, ?> adapter) {
        super(context, itemView);
        timeView = (TextView) itemView.findViewById(R.id.time);
        this.adapter = adapter;
    }

    @Override
    public void bindData() {
        Message message = getData();
        // Uses the current adapter position, so the comparison is against whatever item sits
        // directly above this row.
        int position = getAdapterPosition();
        // Show the time only for the first message or after a gap of more than five minutes
        if (position == 0 || message.getSendTime() - adapter.getItem(position - 1).getSendTime() > 5 * 60 * 1000) {
            // The gap is in milliseconds, so the limit is 300000: a message sent 300001 ms after
            // the one above gets a label, one sent exactly 300000 ms after does not.
            timeView.setText(TimeUtils.getInstance(context).formatTime(message.getSendTime()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }
}
