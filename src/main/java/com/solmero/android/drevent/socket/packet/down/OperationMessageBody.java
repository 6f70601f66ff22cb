/*
 * Represents an incoming operation message: Gson fills the JSON fields, and the class also acts as
 * a Message that can cross Android components as a Parcelable. The parcel constructor and
 * writeToParcel must read and write the same fields in the same order, including those inherited
 * from DownBody. equals and hashCode rest on the message id, while ordering rests on send time.
 * The string constants list message type values.
 */
package com.solmero.android.drevent.socket.packet.down;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class OperationMessageBody extends DownBody implements Message {
    public interface DATA_KEY {
    }

    //节点key
    public interface EXTRA_DATA_KEY {
    }

    public static final String TYPE_SYSTEM_NOTIFY_MSG = "SYSTEM_NOTIFY_MSG";
    /**
     * 员工服务器主动断开连接
     */
    public static final String TYPE_EMPLOYEE_TERMINATE = "EMPLOYEE_TERMINATE";
    /**
     * 客户超时未发言
     */
    public static final String TYPE_CUSTOMER_TIMEOUT = "CUSTOMER_NO_RESPONSE_TERMINATE";
    /**
     * 客服3分钟未讲话提醒
     */
    public static final String TYPE_EMPLOYEE_NO_RESPONSE = "EMPLOYEE_NO_RESPONSE_3MIN_INFO";
    /**
     * 员工未回复超时
     */
    public static final String TYPE_EMPLOYEE_TIMEOUT = "EMPLOYEE_NO_RESPONSE_TERMINATE";
    /**
     * 服务评价
     */
    public static final String TYPE_CUSTOMER_EVALUATE = "CUSTOMER_EVALUATE";
    /**
     * 会话转接
     */
    public static final String TYPE_SESSION_SWITCH = "TRANSFER_SESSION";
    /**
     * 请求转接会话
     */
    public static final String TYPE_REQUEST_TRANSFER_SESSION = "REQUEST_TRANSFER_SESSION";
    /**
     * 排队人数
     */
    public static final String TYPE_SESSION_QUEUE = "CUSTOMER_WAIT_INFO";
    /**
     * 等待客服接入
     */
    public static final String TYPE_SESSION_NEW = "NEW_SESSION";


    //---------lend type start---------------------------
    /**
     * 优惠券
     */
    public static final String TYPE_LENDER_EVENT_COUPON = "L_E_COUPON";
    /**
     * 即时消息
     */
    public static final String TYPE_LENDER_EVENT_IM = "L_E_IM";

    /**
     * 提现
     */
    public static final String TYPE_WITHDRAW = "with_draw";
    /**
     * 站内信
     */
    public static final String TYPE_LENDER_EVENT_STATION_LETTER = "L_E_S_L";
    /**
     * 月账单
     */
    public static final String TYPE_LENDER_EVENT_MONTHLY_BILL = "L_E_M_B";
    /**
     * 任务推送
     */
    public static final String TYPE_LENDER_EVENT_TASK = "L_E__TASK";
    /**
     * forum信息
     */
    public static final String TYPE_LENDER_EVENT_FORUM = "L_E_FORUM";
    //---------lend type end---------------------------

    public static final Parcelable.Creator<OperationMessageBody> CREATOR = new Parcelable.Creator<OperationMessageBody>() {
        // Rebuilds an instance through the parcel constructor; newArray only allocates the typed
        // array.
        @Override
        public OperationMessageBody createFromParcel(Parcel source) {
            return new OperationMessageBody(source);
        }

        @Override
        public OperationMessageBody[] newArray(int size) {
            return new OperationMessageBody[size];
        }
    };
    /**
     * jsonObj键值对.
     */
    @SerializedName(value = "data")
    private Map<String, String> mData;
    /**
     * 消息内容.
     */
    @SerializedName(value = "content")
    private String mContent;
    ////节点key
    @SerializedName(value = "extData")
    private Map<String, String> mExtraData;
    @SerializedName(value = "targetSeqId")
    private long mTargetSeqId;

    @SerializedName(value = "")
    private String mStatus = "NORMAL";

    private Attachment mAttachment;

    private int mSendStatus;


    public OperationMessageBody() {
    }

    protected OperationMessageBody(Parcel in) {
        // A null data map was written as size 0, so it comes back as an empty map rather than
        // null.
        int size = in.readInt();
        mData = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            mData.put(in.readString(), in.readString());

        }
        mContent = in.readString();
        mStatus = in.readString();
        // Uses the Attachment class loader so the nested parcelable can be recreated. A null
        // written by writeParcelable reads back as null.
        mAttachment = in.readParcelable(Attachment.class.getClassLoader());
        mSendStatus = in.readInt();
        mMessageId = in.readLong();
        mFromType = in.readString();
        mFrom = in.readLong();
        mToType = in.readString();
        mTo = in.readLong();
        mType = in.readString();
        mSendTime = in.readLong();
        mMessageCategory = in.readString();
        mTenantId = in.readLong();
        // A size of -1 marks a map that was null when written, so mExtraData stays null instead of
        // becoming empty.
        int extraSize = in.readInt();
        if (extraSize >= 0) {
            mExtraData = new HashMap<>(extraSize);
            for (int i = 0; i < extraSize; i++) {
                mExtraData.put(in.readString(), in.readString());
            }
        }
        mTargetSeqId = in.readLong();

    }

    @Override
    public void setSendTime(long sendTime) {
        this.mSendTime = sendTime;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    @Override
    public int getSendStatus() {
        return mSendStatus;
    }

    @Override
    public void setSendStatus(int sendStatus) {
        this.mSendStatus = sendStatus;
    }

    @Override
    public long getChatId() {
        // Reads "chatId" from the data map. A missing key, null value or non-numeric text makes
        // parseLong throw; that exception is swallowed and the result is 0. For example, "17"
        // gives 17 while "abc" gives 0.
        if (mData != null) {
            try {
                return Long.parseLong(mData.get("chatId"));
            } catch (Exception e) {
                //ignore
            }
        }

        return 0;
    }

    @Override
    public String getSecondType() {
        return null;
    }

    @Override
    public Attachment getAttachment() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Any Message with the same message id counts as equal, whatever its class or content.
        // Other objects fall back to the inherited equals.
        if (o instanceof Message) {
            return mMessageId == ((Message) o).getMessageId();
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal message ids give
        // equal hashes. For example, id 0x100000001 gives 1 ^ 1 = 0.
        return (int) (mMessageId ^ (mMessageId >>> 32));
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getContent() {
        return mContent;
    }

    public Map<String, String> getExtraData() {
        return mExtraData;
    }

    @Override
    public String getUuid() {
        return null;
    }

    @Override
    public int compareTo(@NonNull Message another) {
        // Orders by send time ascending using comparisons rather than subtraction, so large
        // timestamps cannot overflow. Equal times compare as 0 even when the message ids differ.
        return mSendTime < another.getSendTime() ? -1 : (mSendTime == another.getSendTime() ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor exactly; a new field has to be
        // written and read at the same position in both.
        int size = mData != null ? mData.size() : 0;
        dest.writeInt(size);
        if (mData != null) {
            for (Map.Entry<String, String> entry : mData.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(mContent);
        dest.writeString(mStatus);
        dest.writeParcelable(mAttachment, flags);
        dest.writeInt(mSendStatus);
        dest.writeLong(mMessageId);
        dest.writeString(mFromType);
        dest.writeLong(mFrom);
        dest.writeString(mToType);
        dest.writeLong(mTo);
        dest.writeString(mType);
        dest.writeLong(mSendTime);
        dest.writeString(mMessageCategory);
        dest.writeLong(mTenantId);
        // Unlike mData, a null extra map is written as -1 so the reader can restore null.
        if (mExtraData != null) {
            dest.writeInt(mExtraData.size());
            for (Map.Entry<String, String> entry : mExtraData.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
        dest.writeLong(mTargetSeqId);
    }
}
