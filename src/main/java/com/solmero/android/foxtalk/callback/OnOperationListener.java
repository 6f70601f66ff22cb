package com.solmero.android.foxtalk.callback;

/**
 * 操作列表事件回调
 */

public interface OnOperationListener {
  /**
   * 操作选中时回调
   * @param operation 选中的操作
   */
  void onOperationSelected(long operation);
  /**
   * 取消
   */
  void onOperationCancel();
}
