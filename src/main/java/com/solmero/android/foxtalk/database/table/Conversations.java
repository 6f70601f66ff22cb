/*
 * Holds a chat conversation's id, name, creator, type, draft text, latest message and update time.
 * Part of this is exposed through the Conversation interface and the rest through plain getters
 * and setters. createFromConversation makes a default entry keyed by a group id.
 */
package com.solmero.android.foxtalk.database.table;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.Users;
import com.solmero.android.foxtalk.model.Conversation;

/**
 * 会话
 */

public class Conversations implements Conversation {

  private long mId;
  private String mName;
  private Users mCreator;
  private int mType;
  private String mDraft;
  private Messages mLatestMessage;
  private long mUpdateTime;

  @Override
  public long getId() {
    return mId;
  }

  @Override
  public String getName() {
    return mName;
  }

  @Override
  public String getDraft() {
    return mDraft;
  }

  @Override
  public long getUpdateTime() {
    return mUpdateTime;
  }

  /**
   * The stored Messages is returned through the Message type.
   */
  @Override
  public Message getLatestMessage() {
    return mLatestMessage;
  }

  /**
   * Builds a conversation whose id is the given group id, with a fixed default name and type 0;
   * creator, draft, latest message and update time stay null or 0 until set.
   */
  public static Conversations createFromConversation(long groupId) {
    Conversations result = new Conversations();
    result.mId = groupId;
    result.mName = "默认聊天";
    result.mType = 0;
    return result;
  }

  public void setId(long id) {
    mId = id;
  }

  public void setName(String name) {
    mName = name;
  }

  public Users getCreator() {
    return mCreator;
  }

  public void setCreator(Users creator) {
    mCreator = creator;
  }

  /**
   * Takes the concrete Messages type even though the getter returns Message.
   */
  public void setLatestMessage(Messages latestMessage) {
    mLatestMessage = latestMessage;
  }

  public int getType() {
    return mType;
  }

  public void setType(int type) {
    this.mType = type;
  }

  public void setDraft(String draft) {
    mDraft = draft;
  }

  public void setUpdateTime(long updateTime) {
    mUpdateTime = updateTime;
  }
}
