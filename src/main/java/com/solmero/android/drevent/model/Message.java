package com.solmero.android.drevent.model;

/**
 * The Interface Message.
 */
public interface Message extends Comparable<Message> {
    
    /**
     * Gets the attachment.
     *
     * @return the attachment
     */
    public Attachment getAttachment();

    /**
     * Gets the chat id.
     *
     * @return the chat id
     */
    public long getChatId();
    
    /**
     * Gets the message id.
     *
     * @return the message id
     */
    public long getMessageId();

    /**
     * Gets the from.
     *
     * @return the from
     */
    public User getFrom();

    /**
     * Gets the to.
     *
     * @return the to
     */
    public User getTo();

    /**
     * Gets the send time.
     *
     * @return the send time
     */
    public long getSendTime();

    /**
     * Gets the status.
     *
     * @return the status
     */
    public String getStatus();

    /**
     * @param messageId
     */
    void setMessageId(long messageId);

    /**
     * The send status is an int and is kept apart from the String returned by getStatus.
     * Implementations also define ordering through Comparable<Message>.
     */
    void setSendStatus(int status);

    void setSendTime(long sendTime);

    String getSecondType();

    String getUuid();

    int getSendStatus();
}
