/*
 * Ten seconds after scheduleCheck posts it on the main handler, moves a message still at send
 * status 1 to status 2 and refreshes the whole adapter. A message whose status changed in the
 * meantime is left untouched.
 */
package com.solmero.android.foxtalk.util;

import android.support.v7.widget.RecyclerView;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.drsocket.utils.HandlerUtils;

public class MessageChecker implements Runnable {

    private Message message;
    private RecyclerView.Adapter<?> adapter;

    public MessageChecker(Message message, RecyclerView.Adapter<?> adapter) {
        this.message = message;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (message.getSendStatus() == 1) {
            message.setSendStatus(2);
            adapter.notifyDataSetChanged();
        }
    }

    public void scheduleCheck() {
        HandlerUtils.mainHandler.postDelayed(this, 10000);
    }
}
