/*
 * Represents one message that Jackson fills from JSON and that is also passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel is read back strictly by position.
 */
package com.solmero.android.borrow.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MessageEntity implements Parcelable, Entity {

    @JsonProperty
    private String msgId;
    @JsonProperty
    private long sentTm;
    @JsonProperty
    private String title;
    @JsonProperty
    private String content;
    @JsonProperty
    private boolean isRead;

    public MessageEntity() {
    }

    /**
     * Reads msgId, sentTm, title, content, then isRead, mirroring writeToParcel; swapping two
     * reads would shift every later value.
     */
    protected MessageEntity(Parcel in) {
        msgId = in.readString();
        sentTm = in.readLong();
        title = in.readString();
        content = in.readString();
        // A byte of 1 becomes true and 0 becomes false; any nonzero byte also reads as true.
        isRead = in.readByte() != 0;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getSentTm() {
        return sentTm;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Returns this so calls can chain, for example entity.setRead(true).getMsgId().
     */
    public MessageEntity setRead(boolean read) {
        isRead = read;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeLong(sentTm);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte((byte) (isRead ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel in) {
            return new MessageEntity(in);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };
}
