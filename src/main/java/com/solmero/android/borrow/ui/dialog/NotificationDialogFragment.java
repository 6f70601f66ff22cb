/*
 * An overlay with a transparent background that offers to open the system settings screen or to
 * close. Either button dismisses it.
 */
package com.solmero.android.borrow.ui.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.borrow.R;

public class NotificationDialogFragment extends BaseDialogFragment {

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    //设置背景透明
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    View v = inflater.inflate(R.layout.layout_notification_dialog, container, false);
    v.findViewById(R.id.ivClose).setOnClickListener(view -> onCloseClick(view));
    v.findViewById(R.id.btnGoSetting).setOnClickListener(view -> onGoSettingClick(view));
    return v;
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  /**
   * Opens the general settings screen through Settings.ACTION_SETTINGS. The activity starts only
   * while the fragment still has a context, but the dialog dismisses either way.
   */
  private void onGoSettingClick(View v) {
    Intent intent = new Intent(Settings.ACTION_SETTINGS);
    if (getContext() != null) {
      getContext().startActivity(intent);
    }
    dismiss();
  }
}
