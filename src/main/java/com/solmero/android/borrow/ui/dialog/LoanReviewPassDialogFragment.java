/*
 * Shows a review-passed notice over a transparent window background. The close icon, its only
 * control, dismisses it.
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

/**
 * 审核通过的提示dialog.
 */
public class LoanReviewPassDialogFragment extends BaseDialogFragment {

  /**
   * getDialog is called inside onCreateView, which works only while the fragment is shown as a
   * dialog, because getDialog is null otherwise.
   */
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    //设置背景透明
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    View v = inflater.inflate(R.layout.layout_loan_review_pass_dialog, container, false);
    v.findViewById(R.id.ivClose).setOnClickListener(view -> onCloseClick(view));
    return v;
  }

  private void onCloseClick(View v) {
    dismiss();
  }
}
