/*
 * Represents a message of type "CUSTOMER_EVALUATE" that is also its own Text attachment:
 * getAttachment returns this, and getContent gives the text. The sender is always the shared
 * System user. Status is fixed at "NORMAL" and send status at 0, and their setters ignore the
 * argument. equals and hashCode go by message id, while compareTo orders by send time.
 */
package com.solmero.android.foxtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.User;
import com.solmero.android.drevent.utils.TimeUtils;

public class EstimateMessage implements Message, Text {
  private User mTo;
  private long mTime;
  private String mText;
  private long mChatId;
  private long mId;

  public EstimateMessage(User to, String text, long messageId) {
    // The send time is taken from TimeUtils.getCurrentTime at construction.
    this(to, TimeUtils.getCurrentTime(), text, messageId);
  }

  /**
   * Chat id is not a constructor argument and stays 0 until setChatId is called.
   */
  public EstimateMessage(User to, long time, String text, long messageId) {
    mTo = to;
    mTime = time;
    mText = text;
    this.mId = messageId;
  }

  @Override public long getMessageId() {
    return mId;
  }

  @Override public User getFrom() {
    return System.instance();
  }

  @Override public User getTo() {
    return mTo;
  }

  @Override public long getSendTime() {
    return mTime;
  }

  @Override public Attachment getAttachment() {
    return this;
  }

  @Override public int getSendStatus() {
    return 0;
  }

  @Override public String getUuid() {
    return null;
  }

  @Override public void setMessageId(long messageId) {
    mId = messageId;
  }

  @Override public void setSendTime(long time) {
    mTime = time;
  }

  @Override public void setSendStatus(int status) {

  }

  @Override public int compareTo(Message another) {
    return mTime < another.getSendTime() ? -1 : mTime == another.getSendTime() ? 0 : 1;
  }

  @Override public CharSequence getContent() {
    return mText;
  }

  @Override public long getChatId() {
    return mChatId;
  }

  public void setChatId(long chatId) {
    mChatId = chatId;
  }

  public void setText(String text) {
    mText = text;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Message) {
      // Any Message type with the same id matches, e.g. a TransferMessage with id 9 equals an
      // EstimateMessage with id 9.
      return ((Message) obj).getMessageId() == mId;
    }

    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Folds the high and low 32 bits of the id together, e.g. id 2^32+2 gives 1 XOR (2^32+2) =
    // 2^32+3, which truncates to 3.
    return (int) (mId ^ (mId >>> 32));
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Write order recipient, time, text, chat id, id must match the reads in the Parcel
    // constructor below.
    dest.writeParcelable(this.mTo, flags);
    dest.writeLong(this.mTime);
    dest.writeString(this.mText);
    dest.writeLong(this.mChatId);
    dest.writeLong(this.mId);
  }

  protected EstimateMessage(Parcel in) {
    // The recipient is read back with User's class loader.
    this.mTo = in.readParcelable(User.class.getClassLoader());
    this.mTime = in.readLong();
    this.mText = in.readString();
    this.mChatId = in.readLong();
    this.mId = in.readLong();
  }

  public static final Parcelable.Creator<EstimateMessage> CREATOR =
      new Parcelable.Creator<EstimateMessage>() {
        @Override public EstimateMessage[] newArray(int size) {
          return new EstimateMessage[size];
        }

        @Override public EstimateMessage createFromParcel(Parcel source) {
          return new EstimateMessage(source);
        }
      };

  @Override public String getStatus() {
    return "NORMAL";
  }

  public void setStatus(String status) {

  }

  @Override public String getType() {
    return "CUSTOMER_EVALUATE";
  }

  @Override public String getSecondType() {
    return null;
  }

  @Override public String toString() {
    return "EstimateMessage{" +
        "mTo=" + mTo +
        ", mTime=" + mTime +
        ", mText='" + mText + '\'' +
        ", mChatId=" + mChatId +
        ", mId=" + mId +
        '}';
  }
}
