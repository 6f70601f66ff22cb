/*
 * Holds the header fields shared by incoming message bodies, mapped from JSON keys through Gson
 * SerializedName annotations. Sender and receiver arrive as raw id and type pairs. getFrom and
 * getTo turn each pair into a User on first call and cache it, while setFrom and setTo write back
 * only the raw pair.
 */
package com.solmero.android.drevent.socket.packet.down;

import com.solmero.android.drevent.model.User;
import com.solmero.android.drevent.model.UserImpl;
import com.solmero.android.drsocket.socket.packet.Body;
import com.google.gson.annotations.SerializedName;

public abstract class DownBody extends Body {
    //消息类型
    @SerializedName(value = "type")
    protected String mType;
    //消息子类型
    @SerializedName(value = "messageCategory")
    protected String mMessageCategory;
    //租户id
    @SerializedName(value = "tenantId")
    protected long mTenantId;
    //消息Id
    @SerializedName(value = "msgSeqId")
    protected long mMessageId;
    //发送方id(消息的发送方)
    @SerializedName(value = "from")
    protected long mFrom;
    //发送方类型(消息的发送方的类型)
    @SerializedName(value = "fromType")
    protected String mFromType;
    private UserImpl mFromUser;
    // 接收方id(消息的接收方)
    @SerializedName(value = "to")
    protected long mTo;
    //接收方类型(消息的接收方的类型)
    @SerializedName(value = "toType")
    protected String mToType;
    private UserImpl mToUser;
    //发送时间
    @SerializedName(value = "sendTime")
    protected long mSendTime;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getMessageCategory() {
        return mMessageCategory;
    }

    public void setMessageCategory(String messageCategory) {
        this.mMessageCategory = messageCategory;
    }

    public long getTenantId() {
        return mTenantId;
    }

    public void setTenantId(long tenantId) {
        this.mTenantId = tenantId;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public void setMessageId(long messageId) {
        this.mMessageId = messageId;
    }

    public User getFrom() {
        // Built lazily from mFrom and mFromType. The nickname is plain string concatenation, so
        // type "CUSTOMER" and id 42 give "CUSTOMER42", and a null type gives "null42".
        if (mFromUser == null) {
            mFromUser = new UserImpl();
            mFromUser.setId(mFrom);
            mFromUser.setType(mFromType);
            mFromUser.setNickname(mFromType + mFrom);
        }
        return mFromUser;
    }

    /**
     * Throws NullPointerException on a null user. Once getFrom has cached a user, later calls here
     * change the raw fields but not that cached object.
     */
    public void setFrom(User from) {
        this.mFrom = from.getId();
        this.mFromType = from.getType();
    }

    public User getTo() {
        // Uses the same lazy construction and caching as getFrom, built from the receiver's id and
        // type.
        if (mToUser == null) {
            mToUser = new UserImpl();
            mToUser.setId(mTo);
            mToUser.setType(mToType);
            mToUser.setNickname(mToType + mTo);
        }
        return mToUser;
    }

    public void setTo(User to) {
        this.mTo = to.getId();
        this.mToType = to.getType();
    }

    public long getSendTime() {
        return mSendTime;
    }

    public void setSendTime(long sendTime) {
        this.mSendTime = sendTime;
    }

}
