/*
 * Adapts one message from the chat JSON to the drevent Message interface. Gson fills the annotated
 * fields, and the sender, receiver and attachment objects are built from them on first request and
 * then cached. The chat id is parsed lazily from the JSON string in data. Equality and hashing use
 * only the message id, while ordering uses the send time.
 */
package com.solmero.android.foxtalk.webservice.response;

import android.text.TextUtils;

import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.User;
import com.solmero.android.drevent.model.Users;
import com.solmero.android.drsocket.utils.Logger;
import com.solmero.android.foxtalk.database.table.Attachments;
import com.solmero.android.foxtalk.database.table.Images;
import com.solmero.android.foxtalk.database.table.Voices;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 消息封装类
 */

public class MessageResponse implements Message {

    /**
     * One shared Gson instance, used only to parse the data string in getChatId.
     */
    private static Gson gson = new Gson();

    @SerializedName(value = "fromType")
    private String fromType;

    @SerializedName(value = "toType")
    private String toType;

    @SerializedName(value = "from")
    private long fromId;

    @SerializedName(value = "to")
    private long toId;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "msgSeqId")
    private long messageId;

    @SerializedName(value = "content")
    private String content;

    @SerializedName(value = "sendTime")
    private long sendTime;

    @SerializedName(value = "status")
    private String status;

    @SerializedName(value = "category")
    private String category;

    /**
     * Holds a JSON object as text; getChatId parses it into extraMap once and reuses the map.
     */
    @SerializedName(value = "data")
    private String extras;

    private Map<String, String> extraMap;

    @SerializedName(value = "secondType")
    private String secondType;

    private Attachment attachment;

    private Users fromUser;
    private Users toUser;

    /**
     * Local send state that starts at 0 until setSendStatus changes it.
     */
    private int sendStatus = 0;

    @Override
    public long getMessageId() {
        return messageId;
    }

    /**
     * Built once and cached, so later calls return the same Users. The nickname joins type and id,
     * e.g. fromType CUSTOMER and fromId 42 give CUSTOMER42.
     */
    @Override
    public User getFrom() {
        if (fromUser == null) {
            fromUser = new Users();
            fromUser.setId(fromId);
            fromUser.setType(fromType);
            fromUser.setNickname(String.format(fromType + fromId));
        }

        return fromUser;
    }

    @Override
    public User getTo() {
        if (toUser == null) {
            toUser = new Users();
            toUser.setId(toId);
            toUser.setType(toType);
            toUser.setNickname(String.format(toType + toId));
        }

        return toUser;
    }

    @Override
    public long getSendTime() {
        return sendTime;
    }

    @Override
    public void setSendTime(long time) {
        this.sendTime = time;
    }

    @Override
    public String getStatus() {
        return status;
    }

    /**
     * The attachment class is chosen by type on the first call and then cached. Type must be
     * non-null, since switching on a null String throws NullPointerException.
     */
    @Override
    public Attachment getAttachment() {
        if (attachment == null) {
            switch (type) {
                case "TEXT":
                    Attachments attachments = new Attachments();
                    attachments.setType("TEXT");
                    attachments.setContent(content);
                    attachment = attachments;
                    break;

                case "IMG":
                    Images images = new Images();
                    images.setUrl(content);
                    attachment = images;
                    break;

                // Audio messages get an empty Voices with no content copied in.
                case "AUDIO":
                    Voices voices = new Voices();
                    attachment = voices;
                    break;

                // Unknown types fall back to a text attachment holding the raw content;
                // CUSTOMER_EVALUATE keeps that content but gets its own type.
                default:
                    Attachments defaultAttachments = new Attachments();
                    defaultAttachments.setType("TEXT");
                    defaultAttachments.setContent(content);
                    if ("CUSTOMER_EVALUATE".equals(type)) {
                        defaultAttachments.setType("CUSTOMER_EVALUATE");
                    }
                    // e.g. type VIDEO with null content logs a warning and stores an empty string,
                    // so a default attachment never holds null content.
                    if (TextUtils.isEmpty(defaultAttachments.getContent())) {
                        Logger.logWarning("drChat", "unknown message type:" + type);
                        defaultAttachments.setContent("");
                    }
                    attachment = defaultAttachments;
                    break;
            }
        }

        return attachment;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int getSendStatus() {
        return sendStatus;
    }

    @Override
    public void setSendStatus(int status) {
        this.sendStatus = status;
    }

    @Override
    public String getSecondType() {
        return secondType;
    }

    @Override
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Server messages carry no UUID here; always null.
     */
    @Override
    public String getUuid() {
        return null;
    }

    /**
     * Returns 0 when data is empty, parses to null, lacks chatId or holds a non-numeric one; e.g.
     * {"chatId":"123"} yields 123. Malformed JSON makes fromJson throw outside the try, so that
     * error reaches the caller.
     */
    @Override
    public long getChatId() {
        if (!TextUtils.isEmpty(extras)) {
            if (extraMap == null) {
                extraMap = gson.fromJson(extras, new TypeToken<Map<String, String>>() {
                }.getType());
            }

            try {
                if (extraMap == null) {
                    return 0;
                }
                // For a missing key, parseLong(null) throws NumberFormatException, which the catch
                // turns into 0.
                return Long.parseLong(extraMap.get("chatId"));
            } catch (Exception e) {
                return 0;
            }
        }

        return 0;
    }

    @Override
    public int compareTo(Message o) {
        return compareSendTime(o);
    }

    /**
     * Any Message with the same id counts as equal, whatever its class or other contents.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Message) {
            return ((Message) o).getMessageId() == this.messageId;
        }

        return super.equals(o);
    }

    /**
     * Same mixing as Long.hashCode, which keeps it consistent with the id-based equals.
     */
    @Override
    public int hashCode() {
        return (int) (messageId ^ (messageId >>> 32));
    }

    /**
     * Compares the values directly instead of subtracting them, because a long difference cast to
     * int could flip sign for times far apart.
     */
    public int compareSendTime(Message message) {
        return sendTime < message.getSendTime() ? -1 : sendTime == message.getSendTime() ? 0 : 1;
    }

    @Override
    public String toString() {
        return "MessageResponse{" +
                "mFromType='" + fromType + '\'' +
                ", mToType='" + toType + '\'' +
                ", mFrom=" + fromId +
                ", mTo=" + toId +
                ", mType='" + type + '\'' +
                ", mId=" + messageId +
                ", mContent='" + content + '\'' +
                ", mTime=" + sendTime +
                ", mStatus='" + status + '\'' +
                ", mCategory='" + category + '\'' +
                ", mExtras='" + extras + '\'' +
                ", mSecondType='" + secondType + '\'' +
                ", mAttachment=" + attachment +
                ", mFromUser=" + fromUser +
                ", mToUser=" + toUser +
                ", mSendStatus=" + sendStatus +
                '}';
    }
}
