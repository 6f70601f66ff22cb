package com.solmero.android.foxtalk.callback;

import com.solmero.android.drevent.model.Message;

/**
 * Callbacks for the copy and delete actions on one message.
 */
public interface OnMessageOperationListener {
  /**
   * 消息被复制时回调
   * @param message 消息实体
   */
  void onMessageCopy(Message message);

  /**
   * 消息被删除时回调
   * @param message 消息实体
   */
  void onMessageDelete(Message message);
}
