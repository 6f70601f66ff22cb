/*
 * Carries a text message sent by the shared System user that is its own Text attachment, so
 * getContent returns the text. Unlike the other two message types here, it takes the chat id in
 * its constructor. Send time, status and send status cannot change after construction: their
 * setters ignore the argument, status reads "NORMAL" and send status reads 0. equals and hashCode
 * go by message id alone, and compareTo orders by send time.
 */
package com.solmero.android.foxtalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.User;
import com.solmero.android.drevent.utils.TimeUtils;

/**
 * For System Message.
 */
public class SystemMessage implements Message, Text {
  private long mId;
  private User mTo;
  private long mTime;
  private String mText;
  private long mChatId;

  public SystemMessage(long chatId, User to, String text, long messageId) {
    // The send time is taken from TimeUtils.getCurrentTime at construction.
    this(chatId, to, TimeUtils.getCurrentTime(), text, messageId);
  }

  public SystemMessage(long chatId, User to, long time, String text, long messageId) {
    mChatId = chatId;
    mTo = to;
    mTime = time;
    mText = text;
    mId = messageId;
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

  /**
   * The argument is dropped, so the time given at construction stays the sort key for compareTo.
   */
  @Override public void setSendTime(long time) {

  }

  @Override public Attachment getAttachment() {
    return this;
  }

  @Override public int getSendStatus() {
    return 0;
  }

  @Override public void setSendStatus(int status) {

  }

  /**
   * Equal send times compare as 0 even when the ids differ.
   */
  @Override public int compareTo(Message another) {
    return mTime < another.getSendTime() ? -1 : mTime == another.getSendTime() ? 0 : 1;
  }

  @Override public CharSequence getContent() {
    return mText;
  }

  @Override public long getChatId() {
    return mChatId;
  }

  /**
   * Writes the same field as setId, so both change what equals and hashCode use.
   */
  @Override public void setMessageId(long messageId) {
    mId = messageId;
  }

  public void setText(String text) {
    mText = text;
  }

  @Override public String getUuid() {
    return null;
  }

  public void setId(long id) {
    mId = id;
  }

  @Override public String getStatus() {
    return "NORMAL";
  }

  public void setStatus(String status) {

  }

  @Override public String getType() {
    // Lowercase "system", distinct from the "SYSTEM" type that System.getType returns.
    return "system";
  }

  @Override public String getSecondType() {
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Message) {
      // Any Message type with the same id matches, e.g. a Messages whose server id is 7 equals a
      // SystemMessage with id 7.
      return ((Message) obj).getMessageId() == mId;
    }

    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Folds the high and low 32 bits of the id, so it agrees with equals, which compares ids only.
    return (int) (mId ^ (mId >>> 32));
  }

  @Override public String toString() {
    return "SystemMessage{" +
        "mTo=" + mTo +
        ", mTime=" + mTime +
        ", mText='" + mText + '\'' +
        ", mId=" + mId +
        '}';
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Field order here (recipient, time, text, id, chat id) must match the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.mTo, flags);
    dest.writeLong(this.mTime);
    dest.writeString(this.mText);
    dest.writeLong(this.mId);
    dest.writeLong(this.mChatId);
  }

  protected SystemMessage(Parcel in) {
    // The recipient is read back with User's class loader.
    this.mTo = in.readParcelable(User.class.getClassLoader());
    this.mTime = in.readLong();
    this.mText = in.readString();
    this.mId = in.readLong();
    this.mChatId = in.readLong();
  }

  public static final Parcelable.Creator<SystemMessage> CREATOR =
      new Parcelable.Creator<SystemMessage>() {
        @Override public SystemMessage[] newArray(int size) {
          return new SystemMessage[size];
        }

        @Override public SystemMessage createFromParcel(Parcel source) {
          return new SystemMessage(source);
        }
      };
}
