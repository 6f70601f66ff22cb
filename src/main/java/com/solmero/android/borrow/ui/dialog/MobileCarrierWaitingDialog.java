/*
 * A blocking dialog with one confirm button that opens AuthActivity and then closes.
 * setCancelable(false) keeps back presses and outside taps from dismissing it.
 */
package com.solmero.android.borrow.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.auth.AuthActivity;

public class MobileCarrierWaitingDialog extends BaseDialogFragment {

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_mobile_carrier_waiting, container, false);
    v.findViewById(R.id.btnConfirm)
        .setOnClickListener(view -> onConfirmClick(view));
    setCancelable(false);
    return v;
  }

  private void onConfirmClick(View v) {
    startActivity(new Intent(getContext(), AuthActivity.class));
    // Dismisses after starting the activity, allowing state loss in case the host saves its state
    // first.
    dismissAllowingStateLoss();
  }
}
