/*
 * Body of a downstream chat message, filled from JSON by Gson through the SerializedName fields,
 * and also used as its own image and text attachment. Inherited packet fields (id, sender,
 * recipient, type, send time, tenant) and local fields are carried between Android components by
 * the Parcel constructor and writeToParcel, which must stay in the same order. Two bodies are
 * equal when their message ids match, and they sort by send time, so the id and the time must be
 * set before the body is used in sets or sorted lists.
 */
package com.solmero.android.foxtalk.socket.packet.down;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.User;
import com.solmero.android.drevent.model.UserImpl;
import com.solmero.android.drevent.socket.packet.down.DownBody;
import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.foxtalk.model.Image;
import com.solmero.android.foxtalk.model.Text;
import com.google.gson.annotations.SerializedName;

import io.socket.client.Ack;

/**
 * 聊天消息包中body的定义
 */

public class MessageBody extends DownBody implements Message, Image, Text {

    @SerializedName("content")
    private String mContent;

    // 客户端消息的唯一id生成
    @SerializedName("clientMessageId")
    private String mClientMessageId;

    // 二级分类
    @SerializedName("secondType")
    private String mSecondType;

    // 消息是否对用户可见（服务内部消息不向用户展示）
    @SerializedName("internal")
    private boolean mIsInternal;
    // 消息指派人id
    @SerializedName("assignee")
    private long mAssignee;

    // 消息指派人类型
    @SerializedName("assigneeType")
    private String mAssigneeType;

    // 消息状态，默认NORMAL：正常
    private String mStatus = "NORMAL";

    // 消息发送状态，仅用于客户端显示
    private int mSendStatus;

    /**
     * Defaults used for image width and height until setWidth or setHeight replaces them; they are
     * parceled too.
     */
    private int mWidth = 500;
    private int mHeight = 500;

    /**
     * Lazily built cache for getAssignee; it is not parceled, so it is rebuilt after unparceling.
     */
    private UserImpl mAssigneeUser;

    public MessageBody() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or dropping one read
     * shifts every later value.
     */
    protected MessageBody(Parcel in) {
        mContent = in.readString();
        mClientMessageId = in.readString();
        mSecondType = in.readString();
        mIsInternal = in.readByte() != 0;
        mAssignee = in.readLong();
        mAssigneeType = in.readString();
        mStatus = in.readString();
        mSendStatus = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mMessageId = in.readLong();
        mFromType = in.readString();
        mFrom = in.readLong();
        mToType = in.readString();
        mTo = in.readLong();
        mType = in.readString();
        mSendTime = in.readLong();
        mMessageCategory = in.readString();
        mTenantId = in.readLong();
    }

    @Override
    public Attachment getAttachment() {
        // The body is its own attachment, so image and text calls on the attachment read and write
        // this object's fields.
        return this;
    }

    @Override
    public long getChatId() {
        // Returns 0 for every instance.
        return 0;
    }

    @Override
    public String getSecondType() {
        return mSecondType;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public int getSendStatus() {
        return mSendStatus;
    }

    @Override
    public void setSendStatus(int sendStatus) {
        mSendStatus = sendStatus;
    }

    @Override
    public String getUuid() {
        return mClientMessageId;
    }

    @Override
    public CharSequence getContent() {
        return mContent;
    }

    @Override
    public void onAck(Ack ack) {
        // Acknowledges the packet back to the socket with this message's id.
        ack.call(getMessageId());
    }

    @Override
    public boolean equals(Object obj) {
        // Any Message with the same id counts as equal, whatever its class; for example, two
        // bodies with id 42 but different content are equal.
        if (obj instanceof Message) {
            return ((Message)obj).getMessageId() == mMessageId;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so equal ids give
        // equal hashes, as equals requires; for example, id 5 gives 5.
        return (int) (mMessageId ^ (mMessageId >>> 32));
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public String getImageUrl() {
        // Null or empty content yields null; otherwise the content is passed through the current
        // connection config's resolveUrl.
        if (TextUtils.isEmpty(mContent)) {
            return null;
        }
        return ConnectionConfigs.getCurrentConfig().resolveUrl(mContent);
    }

    @Override
    public void setImageUrl(String url) {
        // Shares the content field, so setting an image URL also changes what getContent returns.
        mContent = url;
    }

    @Override
    public String getImagePath() {
        return null;
    }

    @Override
    public void setImagePath(String path) {

    }

    public User getAssignee() {
        // Built once from the assignee fields on the first call; later changes to those fields are
        // not reflected. The nickname joins sender type and sender id by string concatenation,
        // e.g. "USER" and 42 give "USER42".
        if (mAssigneeUser == null) {
            mAssigneeUser = new UserImpl();
            mAssigneeUser.setId(mAssignee);
            mAssigneeUser.setType(mAssigneeType);
            mAssigneeUser.setNickname(mFromType + mFrom);
        }
        return mAssigneeUser;
    }

    // 根据发送时间比对
    @Override
    public int compareTo(Message message) {
        // Compares explicitly instead of subtracting, so long send times cannot overflow the int
        // result; 100 against 200 gives -1.
        return mSendTime < message.getSendTime() ? -1 : mSendTime == message.getSendTime() ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order field for field.
        dest.writeString(mContent);
        dest.writeString(mClientMessageId);
        dest.writeString(mSecondType);
        dest.writeByte((byte) (mIsInternal ? 1 : 0));
        dest.writeLong(mAssignee);
        dest.writeString(mAssigneeType);
        dest.writeString(mStatus);
        dest.writeInt(mSendStatus);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeLong(mMessageId);
        dest.writeString(mFromType);
        dest.writeLong(mFrom);
        dest.writeString(mToType);
        dest.writeLong(mTo);
        dest.writeString(mType);
        dest.writeLong(mSendTime);
        dest.writeString(mMessageCategory);
        dest.writeLong(mTenantId);
    }

    /**
     * Used by Android to rebuild MessageBody instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MessageBody> CREATOR = new Parcelable.Creator<MessageBody>() {
        @Override
        public MessageBody createFromParcel(Parcel in) {
            return new MessageBody(in);
        }

        @Override
        public MessageBody[] newArray(int size) {
            return new MessageBody[size];
        }
    };
}
