/*
 * Gives every dialog built on it a title-less platform dialog theme: the Material alert theme on
 * Lollipop and later, and the Holo minimum-width theme before that. A subclass that overrides
 * isCustomStyle to return true skips this and sets its own style.
 */
package com.solmero.android.borrow.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!isCustomStyle()) {
      // 区别低版本的style设置方式。
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog_Alert);
      } else {
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
      }
    }
  }

  /**
   * 子类是否决定自定义，复写isCustomStyle方法。
   *
   * @return true 自定义类型.
   */
  protected boolean isCustomStyle() {
    return false;
  }
}
