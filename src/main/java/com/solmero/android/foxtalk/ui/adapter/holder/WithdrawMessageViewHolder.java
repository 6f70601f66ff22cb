/*
 * Row holder for withdrawn messages that inflates its own layout and binds nothing, so the row
 * shows the layout's fixed content whatever the message holds.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solmero.android.foxtalk.R;

public class WithdrawMessageViewHolder extends ChatViewHolder {
    public WithdrawMessageViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_withdraw_message_list_item, parent, false));
    }

    @Override
    public void bindData() {

    }
}
