/*
 * Text row for the sent-text layout. Each bind formats the attachment's content through
 * TextMessageUtils, routes long presses on the text to the inherited operation dialog, and lets
 * clickable spans respond to taps. The resend button must be present in this layout; its tap
 * forwards the bound message to the listener's onMessageDelete.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;
import com.solmero.android.foxtalk.util.LongClickableLinkMovementMethod;
import com.solmero.android.foxtalk.util.TextMessageUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SentTextMessageViewHolder extends MessageViewHolder<Text> {
    TextView textView;

    public SentTextMessageViewHolder(Context context, ViewGroup parent, AbstractBaseRecyclerAdapter<Message, ?> adapter, OnMessageOperationListener operationListener, FragmentManager fragmentManager, long userId) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_sent_text_message_list_item, parent, false), adapter, operationListener, fragmentManager, userId);
        textView = (TextView) itemView.findViewById(R.id.text);

        // Wired once in the constructor because the button belongs to the holder, not to one
        // message; onResendClick reads whatever message is bound at tap time.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onResendClick(v);
            }
        });
    }

    @Override
    protected void bindContent(Text attachment) {
        textView.setText(TextMessageUtils.buildMessageText(textView.getContext(), getAttachment().getContent()));
        // Re-set on every bind; a long press on the text runs the same text-message check as one
        // on the body.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onBodyLongClick(v);
            }
        });
        // Lets clickable spans in the built text receive taps.
        textView.setMovementMethod(LongClickableLinkMovementMethod.getInstance());
    }

    /**
     * Ignored when no listener was given.
     */
    public void onResendClick(View v) {
        if (operationListener != null) {
            operationListener.onMessageDelete(getData());
        }
    }
}
