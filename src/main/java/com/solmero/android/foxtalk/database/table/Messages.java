/*
 * Holds one chat message in its locally stored form and exposes it through the Message interface.
 * createFromMessage copies any Message into this form, wrapping the attachment, users and
 * conversation in their table types. create builds a new message with a random client id. Two ids
 * coexist: mId is the local id, set only through setId, and mServerId is what getMessageId
 * reports. Equality uses the local ids, then the client ids, and compares server ids against other
 * Message types, while ordering uses send time only.
 */
package com.solmero.android.foxtalk.database.table;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.User;
import com.solmero.android.drevent.model.Users;

import java.util.UUID;

public class Messages implements Message {
  /**
   * Local id, where 0 means unset; equals compares it only when both sides are non-zero.
   */
  private long mId;
  private long mServerId;
  private Attachments mAttachment;
  private long mTime;
  private Users mFrom;
  private Users mTo;
  private Conversations mConversation;
  private String mStatus;
  private int mSendStatus;
  private String mSecondType;
  /**
   * Client-side id returned by getUuid; it may be null when copied from a source that has none.
   */
  private String mClientMessageId;
  private long mChatId;

  @Override public long getMessageId() {
    return mServerId;
  }

  @Override public User getFrom() {
    return mFrom;
  }

  @Override public User getTo() {
    return mTo;
  }

  @Override public long getSendTime() {
    return mTime;
  }

  @Override public void setSendTime(long time) {
    mTime = time;
  }

  @Override public String getStatus() {
    return mStatus;
  }

  public void setStatus(String status) {
    mStatus = status;
  }

  @Override public Attachment getAttachment() {
    return mAttachment;
  }

  @Override public int getSendStatus() {
    return mSendStatus;
  }

  @Override public void setSendStatus(int status) {
    mSendStatus = status;
  }

  @Override public String getUuid() {
    return mClientMessageId;
  }

  @Override public void setMessageId(long messageId) {
    mServerId = messageId;
  }

  @Override public long getChatId() {
    return mChatId;
  }

  public void setChatId(long chatId) {
    mChatId = chatId;
  }

  public void setId(long id) {
    mId = id;
  }

  public void setServerId(long serverId) {
    mServerId = serverId;
  }

  public void setTime(long time) {
    mTime = time;
  }

  public void setFrom(Users from) {
    mFrom = from;
  }

  public void setTo(Users to) {
    mTo = to;
  }

  public void setAttachment(Attachments attachment) {
    mAttachment = attachment;
  }

  public void setConversation(Conversations conversation) {
    mConversation = conversation;
  }

  public void setSecondType(String secondType) {
    mSecondType = secondType;
  }

  public void setClientMessageId(String clientMessageId) {
    mClientMessageId = clientMessageId;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Messages) {
      // The local ids decide equality only when both are non-zero. Otherwise the client message
      // ids decide, and a null client message id on this instance matches only the same instance.
      if (0 != mId && 0 != ((Messages) obj).mId) {
        return ((Messages) obj).mId == mId;
      }

      return mClientMessageId != null ? mClientMessageId.equals(((Messages) obj).mClientMessageId)
          : this == obj;
    }

    // Against any other Message implementation only the server id counts, e.g. a SystemMessage
    // with id 5 equals a Messages whose server id is 5.
    if (obj instanceof Message) {
      return ((Message) obj).getMessageId() == mServerId;
    }

    // Reached only when obj is not a Message, so this identity check returns false.
    return super.equals(obj);
  }

  @Override public String toString() {
    return "Messages{" +
        "mId=" + mId +
        ", mServerId=" + mServerId +
        ", mTime=" + mTime +
        ", mFrom=" + mFrom +
        ", mTo=" + mTo +
        ", mAttachment=" + mAttachment +
        ", mConversation=" + mConversation +
        ", mStatus='" + mStatus + '\'' +
        ", mSendStatus=" + mSendStatus +
        ", mSecondType='" + mSecondType + '\'' +
        ", mClientMessageId='" + mClientMessageId + '\'' +
        '}';
  }

  /**
   * Orders by send time alone: a message at 100 sorts before one at 200, and two messages with
   * equal times compare as 0 whatever their ids.
   */
  @Override public int compareTo(Message another) {
    return mTime < another.getSendTime() ? -1 : mTime == another.getSendTime() ? 0 : 1;
  }

  /**
   * The local id and chat id stay 0 on the copy, so equals between two copies falls back to their
   * client ids.
   */
  public static Messages createFromMessage(long conversationId, Message message) {
    Messages messages = new Messages();
    messages.setAttachment(Attachments.createFromAttachment(message.getAttachment()));
    messages.setServerId(message.getMessageId());
    messages.setTime(message.getSendTime());
    messages.setStatus(message.getStatus());
    messages.setSendStatus(message.getSendStatus());
    messages.setFrom(Users.createFromUser(message.getFrom()));
    messages.setTo(Users.createFromUser(message.getTo()));
    // The conversation comes from the conversationId argument, not from the source message's chat
    // id.
    messages.setConversation(Conversations.createFromConversation(conversationId));
    messages.setClientMessageId(message.getUuid());
    return messages;
  }

  @Override public String getSecondType() {
    return null;
  }

  /**
   * The id argument becomes the server id; the local id stays 0 until setId is called.
   */
  public static Messages create(long id, Attachments attachment, long time, Users from, Users to,
      String status, int sendStatus, Conversations conversation) {
    Messages messages = new Messages();
    messages.setServerId(id);
    messages.setAttachment(attachment);
    messages.setTime(time);
    messages.setFrom(from);
    messages.setTo(to);
    messages.setStatus(status);
    messages.setSendStatus(sendStatus);
    messages.setConversation(conversation);
    // Each call draws a fresh UUID, so two messages built here don't match by client id while
    // their local ids are both 0.
    messages.setClientMessageId(UUID.randomUUID().toString());
    return messages;
  }
}
