/*
 * A success overlay with a transparent background that outside taps cannot close. Its button opens
 * the home screen through MainActivity.createHomeIntent and then dismisses.
 */
package com.solmero.android.borrow.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.main.MainActivity;

public class SignSuccessDialogFragment extends BaseDialogFragment {

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    //设置背景透明
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    // Only outside taps are blocked. setCancelable is not called, so the back key can still cancel
    // the dialog.
    getDialog().setCanceledOnTouchOutside(false);
    View v = inflater.inflate(R.layout.layout_sign_success_dialog, container, false);
    v.findViewById(R.id.btnCheckLoan).setOnClickListener(view -> onCheckLoanClick(view));
    return v;
  }

  private void onCheckLoanClick(View v) {
    startActivity(MainActivity.createHomeIntent(getContext()));
    dismiss();
  }
}
