/*
 * Shows a chat conversation as a RecyclerView list, choosing a holder kind per message.
 * getItemViewType reads a message's status, response type and category, attachment type and sender
 * to produce a Type code. createChatViewHolder turns that code into a holder, handing it the
 * listeners, the fragment manager and the current user id. The list is re-sorted after each
 * insert, and setCurrentUserId decides which messages count as sent.
 */
package com.solmero.android.foxtalk.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.User;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.callback.OnOperationListener;
import com.solmero.android.foxtalk.ui.adapter.holder.BlankViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.ChatViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.EstimateMessageViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.ReceivedImageMessageViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.ReceivedTextMessageViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.SentImageMessageViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.SentTextMessageViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.SystemMessageViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.TransferMessageViewHolder;
import com.solmero.android.foxtalk.ui.adapter.holder.WithdrawMessageViewHolder;
import com.solmero.android.foxtalk.webservice.response.MessageResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MessageAdapter extends AbstractBaseRecyclerAdapter<Message, ChatViewHolder> {

    private OnMessageOperationListener messageListener;
    private OnOperationListener operationListener;
    private FragmentManager fragmentManager;
    /**
     * Stays -1 until setCurrentUserId runs, so before that a message counts as sent only if its
     * sender id is also -1.
     */
    private long currentUserId = -1;

    public MessageAdapter(Context context,
                          OnMessageOperationListener messageListener,
                          OnOperationListener operationListener,
                          FragmentManager fragmentManager) {
        super(context);
        this.messageListener = messageListener;
        this.fragmentManager = fragmentManager;
        this.operationListener = operationListener;
    }

    @Override
    protected List<Message> initItems() {
        // Returns the base class's null, so the base constructor starts with an empty ArrayList.
        return super.initItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    /**
     * Each holder gets currentUserId as it stands when the holder is made. A code outside the Type
     * constants, such as the 0 returned for unknown attachment types, gets a BlankViewHolder.
     */
    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case Type.SENT_TEXT_MESSAGE_VIEW:
                return new SentTextMessageViewHolder(context, parent, this, messageListener, fragmentManager, currentUserId);
            case Type.SENT_IMAGE_MESSAGE_VIEW:
                return new SentImageMessageViewHolder(context, parent, this, messageListener, fragmentManager, currentUserId);
            case Type.RECEIVED_TEXT_MESSAGE_VIEW:
                return new ReceivedTextMessageViewHolder(context, parent, this, messageListener, fragmentManager, currentUserId, false);
            case Type.RECEIVED_FAQ_MESSAGE_VIEW:
                return new ReceivedTextMessageViewHolder(context, parent, this, messageListener, fragmentManager, currentUserId, true);
            case Type.RECEIVED_IMAGE_MESSAGE_VIEW:
                return new ReceivedImageMessageViewHolder(context, parent, this, messageListener, fragmentManager, currentUserId);
            case Type.WITHDRAW_MESSAGE_VIEW:
                return new WithdrawMessageViewHolder(context, parent);
            case Type.SYSTEM_MESSAGE_VIEW:
                return new SystemMessageViewHolder(context, parent, this);
            case Type.ESTIMATE_MESSAGE_VIEW:
                return new EstimateMessageViewHolder(context, parent, this, operationListener);
            case Type.TRANSFER_MESSAGE_VIEW:
                return new TransferMessageViewHolder(context, parent, this, operationListener);
            default:
                return new BlankViewHolder(context, parent);
        }
    }

    static class Type {

        static final int SENT_TEXT_MESSAGE_VIEW = 1;
        static final int SENT_IMAGE_MESSAGE_VIEW = 2;

        static final int RECEIVED_TEXT_MESSAGE_VIEW = 3;
        static final int RECEIVED_IMAGE_MESSAGE_VIEW = 4;

        static final int WITHDRAW_MESSAGE_VIEW = 5;

        static final int SYSTEM_MESSAGE_VIEW = 6;
        static final int ESTIMATE_MESSAGE_VIEW = 7;
        static final int TRANSFER_MESSAGE_VIEW = 8;

        static final int RECEIVED_FAQ_MESSAGE_VIEW = 30;

    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        // A deleted message shows as withdrawn whatever its type or sender, so this check comes
        // first.
        if ("DELETED".equals(message.getStatus())) {
            return Type.WITHDRAW_MESSAGE_VIEW;
        }
        // Only a MessageResponse is checked for type and category. A response of type
        // CUSTOMER_EVALUATE or category iq is settled here, before its attachment is read.
        if (message instanceof MessageResponse) {
            MessageResponse messageResponse = (MessageResponse) message;
            String type = messageResponse.getType();
            if ("CUSTOMER_EVALUATE".equals(type)) {
                return Type.ESTIMATE_MESSAGE_VIEW;
            }
            String category = messageResponse.getCategory();
            if ("iq".equals(category)) {
                return Type.SYSTEM_MESSAGE_VIEW;
            }
        }
        String type = message.getAttachment().getType();
        User from = message.getFrom();
        // A message with no sender gets id 0, which counts as sent only when currentUserId is 0.
        long fromId = from != null ? from.getId() : 0;
        // For text-like and image attachments, a sender id equal to currentUserId means sent and
        // any other id means received. For example, with currentUserId 42, a TEXT message from
        // user 7 whose secondType is FAQ maps to RECEIVED_FAQ_MESSAGE_VIEW, 30.
        switch (type) {
            case "TEXT":
            case "CUSTOMER_WELCOME_INFO":
            case "CUSTOMER_NO_RESPONSE_1MIN_INFO":
            case "EMPLOYEE_NO_RESPONSE_3MIN_INFO":
            case "EMPLOYEE_TERMINATE_INITIATIVE_INFO":
            case "CUSTOMER_NO_RESPONSE_TERMINATE_INFO":
                if (fromId == currentUserId) {
                    return Type.SENT_TEXT_MESSAGE_VIEW;
                }
                return "FAQ".equals(message.getSecondType()) ? Type.RECEIVED_FAQ_MESSAGE_VIEW : Type.RECEIVED_TEXT_MESSAGE_VIEW;
            case "IMG":
                if (fromId == currentUserId) {
                    return Type.SENT_IMAGE_MESSAGE_VIEW;
                }
                return Type.RECEIVED_IMAGE_MESSAGE_VIEW;
            case "system":
                return Type.SYSTEM_MESSAGE_VIEW;
            case "CUSTOMER_EVALUATE":
                return Type.ESTIMATE_MESSAGE_VIEW;
            case "TRANSFER":
                return Type.TRANSFER_MESSAGE_VIEW;
            default:
                return 0;
        }
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
        // View types depend on currentUserId, so every row is redrawn.
        notifyDataSetChanged();
    }

    public void sortItems() {
        // Uses Message's natural ordering, so the messages must be mutually Comparable; the sort
        // is stable, so equal messages keep their order.
        Collections.sort(items);
    }

    public void addMessage(Message message) {
        if (message != null) {
            items.add(message);
            sortItems();
            // The position is looked up after sorting because the new message may land anywhere in
            // the list.
            notifyItemInserted(items.indexOf(message));
        }
    }

    @Override
    public void addItems(int index, Collection items) {
        if (items != null) {
            this.items.addAll(index, items);
            // Sorting can scatter the inserted messages, so one range notice would be wrong and
            // the whole list is refreshed; index must still lie between 0 and the current size.
            sortItems();
            notifyDataSetChanged();
        }
    }

}
