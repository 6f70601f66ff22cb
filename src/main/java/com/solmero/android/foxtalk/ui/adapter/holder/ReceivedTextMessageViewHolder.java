/*
 * Text row that renders its content in one of two ways. By default it formats the content through
 * TextMessageUtils. When showLinks is set, it parses the content as a JSON string array and shows
 * each entry on its own clickable line. Tapping a line builds a TEXT attachment from that entry
 * and passes it to ChatActivity.addTextMessage. Long presses on the text go to the inherited
 * operation dialog, and body taps do nothing.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.database.table.Attachments;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.ui.activity.ChatActivity;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;
import com.solmero.android.foxtalk.util.LongClickableLinkMovementMethod;
import com.solmero.android.foxtalk.util.TextMessageUtils;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ReceivedTextMessageViewHolder extends MessageViewHolder<Text> {
    /**
     * Content of the bound attachment, saved on each bind for buildClickableText to parse.
     */
    CharSequence content;
    TextView textView;
    boolean showLinks;
    /**
     * Kept so a tap can reach ChatActivity; if the holder was built with any other context, tapped
     * lines add nothing.
     */
    Context hostContext;
    Gson gson;

    public ReceivedTextMessageViewHolder(Context context, ViewGroup parent, AbstractBaseRecyclerAdapter<Message, ?> adapter, OnMessageOperationListener operationListener, FragmentManager fragmentManager, long userId, boolean showLinks) {
        super(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.foxtalk_layout_received_text_message_list_item, parent, false),
                adapter, operationListener, fragmentManager, userId);
        this.showLinks = showLinks;
        this.hostContext = context;
        textView = (TextView) itemView.findViewById(R.id.text);
        gson = new Gson();
    }

    @Override
    protected void bindContent(Text attachment) {
        // Reads the attachment through getAttachment rather than the parameter; in bindData both
        // come from the same bound message.
        this.content = getAttachment().getContent();
        // Set on each bind, so a long press on the text runs the same check as one on the body.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onBodyLongClick(v);
            }
        });
        if (showLinks) {
            textView.setText(buildClickableText());
        } else {
            textView.setText(TextMessageUtils.buildMessageText(textView.getContext(), content));
        }

        // Without a movement method the TextView does not pass taps to its ClickableSpans, so the
        // lines would not respond.
        textView.setMovementMethod(LongClickableLinkMovementMethod.getInstance());
    }

    // The content is a JSON string array; each entry becomes a clickable line
    private CharSequence buildClickableText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Content that is not a JSON array of strings makes Gson throw; empty or JSON null content
        // gives null here and an empty text.
        String[] questions = gson.fromJson(content.toString(), String[].class);
        if (null != questions && questions.length > 0) {
            spannableStringBuilder.append(questions[0]);
            ClickableSpan firstQuestionClickableSpan = new Clickable(questions[0]);
            spannableStringBuilder.setSpan(firstQuestionClickableSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            for (int index = 1; index < questions.length; index++) {
                // Each span covers one entry plus its leading newline, e.g. for ["A","BC"] the
                // first span runs 0 to 1 and the second 1 to 4.
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append("\n");
                spannableStringBuilder.append(questions[index]);
                ClickableSpan clickableSpan = new Clickable(questions[index]);
                spannableStringBuilder.setSpan(clickableSpan, start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableStringBuilder;
    }

    /**
     * Span that remembers one entry's text and hands it to sendTextMessage when tapped.
     */
    class Clickable extends ClickableSpan {
        private CharSequence text;

        public Clickable(String text) {
            this.text = text;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            sendTextMessage(text.toString());
        }
    }

    private void sendTextMessage(final String text) {
        // Empty entries are skipped, so tapping them adds nothing.
        if (!TextUtils.isEmpty(text)) {
            Attachments attachments = new Attachments();
            attachments.setType("TEXT");
            attachments.setContent(text);
            if (hostContext instanceof ChatActivity) {
                ((ChatActivity) hostContext).addTextMessage(attachments);
            }
        }
    }

    /**
     * Kept empty, so a tap on the body outside the links does nothing for text rows.
     */
    @Override
    public void onBodyClick(View v) {

    }
}
