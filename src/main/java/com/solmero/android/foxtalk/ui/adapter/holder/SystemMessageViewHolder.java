/*
 * Row for system messages. It keeps its parent's time label logic and shows the message's Text
 * attachment, formatted by TextMessageUtils, with no avatar, status or long-press handling.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;
import com.solmero.android.foxtalk.util.LongClickableLinkMovementMethod;
import com.solmero.android.foxtalk.util.TextMessageUtils;

public class SystemMessageViewHolder extends TimeChatViewHolder {
    TextView textView;

    public SystemMessageViewHolder(Context context, ViewGroup parent, AbstractBaseRecyclerAdapter<Message, ?> adapter) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_system_message_list_item, parent, false), adapter);
        textView = (TextView) itemView.findViewById(R.id.text);
    }

    @Override
    public void bindData() {
        // Calling the parent first shows or hides the time label for this row.
        super.bindData();
        // The cast assumes the adapter gives this holder only messages with Text attachments; any
        // other kind throws ClassCastException.
        Text attachment = (Text) getData().getAttachment();
        textView.setText(TextMessageUtils.buildMessageText(textView.getContext(), attachment.getContent()));
        textView.setMovementMethod(LongClickableLinkMovementMethod.getInstance());
    }

}
