/*
 * Callback for an emoji being picked or the picker being dismissed.
 */
package com.solmero.android.foxtalk.callback;

import com.solmero.android.foxtalk.util.EmojiUtils;

/**
 * 表情事件回调
 */

public interface OnEmojiListener {
  /**
   * 表情被选时回调
   * @param emoji 选中的表情，注意：暂时不需要使用这个数据
   */
  void onEmojiSelected(EmojiUtils.Emoji emoji);

  void onEmojiCancel();
}
