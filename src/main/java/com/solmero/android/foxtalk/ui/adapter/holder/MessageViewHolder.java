/*
 * Base for message rows with an avatar, body, progress bar and an optional resend button,
 * parameterised by attachment type. bindData is final: it passes the attachment to the subclass's
 * bindContent, then shows sending or failed status only for messages from the current user, and
 * picks an avatar from the sender's type. Body taps go to the overridable onBodyClick. Long
 * presses go to onBodyLongClick, which opens the message operation dialog only when MessageUtils
 * treats the message as text.
 */
package com.solmero.android.foxtalk.ui.adapter.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.User;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.ui.adapter.AbstractBaseRecyclerAdapter;
import com.solmero.android.foxtalk.ui.fragment.MessageOperationDialogFragment;
import com.solmero.android.foxtalk.util.MessageUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class MessageViewHolder<A extends Attachment> extends TimeChatViewHolder {
    ImageView avatar;
    ProgressBar progress;
    View body;
    ImageButton resend;
    /**
     * Shared with subclasses, which call it for resend and pass it into the operation dialog; it
     * may be null.
     */
    protected OnMessageOperationListener operationListener;

    private FragmentManager fragmentManager;
    protected long currentUserId;

    public MessageViewHolder(Context context, View itemView, AbstractBaseRecyclerAdapter<Message, ?> adapter, OnMessageOperationListener operationListener, FragmentManager fragmentManager, long userId) {
        super(context, itemView, adapter);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        progress = (ProgressBar) itemView.findViewById(R.id.progress);
        body = itemView.findViewById(R.id.body);
        body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onBodyLongClick(v);
            }
        });
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBodyClick(v);
            }
        });
        resend = (ImageButton) itemView.findViewById(R.id.resend);
        this.operationListener = operationListener;
        this.fragmentManager = fragmentManager;
        this.currentUserId = userId;
    }

    @Override
    public final void bindData() {
        Message message = getData();
        bindContent(getAttachment());

        final boolean isFromMe = MessageUtils.isFromUser(message, currentUserId);
        // send status 1: sending, 2: failed
        progress.setVisibility(isFromMe && 1 == message.getSendStatus() ? View.VISIBLE : View.GONE);
        // The resend view may be absent from a layout, hence the null check; for messages from
        // others its visibility is left as it was.
        if (isFromMe && resend != null) {
            resend.setVisibility(2 == message.getSendStatus() ? View.VISIBLE : View.GONE);
        }
        User user = message.getFrom();
        // A missing sender or empty type falls back to the default avatar, as does any type other
        // than the three listed.
        if (user != null && !TextUtils.isEmpty(user.getType())) {
            String userType = user.getType();
            switch (userType) {
                case "MANAGER":
                    avatar.setImageResource(R.drawable.foxtalk_avatar_man);
                    break;
                case "EMPLOYEE":
                    avatar.setImageResource(R.drawable.foxtalk_avatar_woman);
                    break;
                case "ROBOT":
                    avatar.setImageResource(R.drawable.foxtalk_avatar_robot);
                    break;
                default:
                    avatar.setImageResource(R.drawable.foxtalk_avatar_default);
                    break;
            }
            user.getType();
        } else {
            avatar.setImageResource(R.drawable.foxtalk_avatar_default);
        }
    }

    protected abstract void bindContent(A content);

    protected final A getAttachment() {
        // Unchecked cast: the adapter must pair each holder with messages whose attachment is of
        // type A, or a ClassCastException surfaces where the result is used.
        return (A) getData().getAttachment();
    }

    /**
     * Does nothing by default; image rows override it to open the photo viewer.
     */
    protected void onBodyClick(View v) {

    }

    /**
     * Returning true consumes the long press after showing the dialog; false lets the press fall
     * through to other handlers.
     */
    protected boolean onBodyLongClick(View v) {
        if (MessageUtils.isTextMessage(getData(), currentUserId)) {
            new MessageOperationDialogFragment().showMessageOperations(fragmentManager, getData(), currentUserId, operationListener);
            return true;
        }
        return false;
    }
}
