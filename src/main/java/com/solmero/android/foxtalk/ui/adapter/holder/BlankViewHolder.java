/*
 * Row holder that inflates the blank chat layout and binds nothing from its message, so every such
 * row looks the same whatever its data.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solmero.android.foxtalk.R;

public class BlankViewHolder extends ChatViewHolder {
    public BlankViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_blank_message_list_item, parent, false));
    }

    @Override
    public void bindData() {

    }
}
