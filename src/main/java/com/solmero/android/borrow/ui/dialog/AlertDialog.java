/*
 * Shows a message dialog that cannot be cancelled, with its title, body and button label taken
 * from the arguments that newInstance sets. onCreateView reads those arguments and binds the
 * annotated views. The confirm button calls the optional listener and then dismisses, while the
 * close icon only dismisses.
 */
package com.solmero.android.borrow.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;

public class AlertDialog extends BaseDialogFragment {

  /**
   * Argument keys shared by newInstance and onCreateView, so both sides must use these same
   * constants.
   */
  private static final String PARAMS_TITLE = "PARAMS_TITLE";
  private static final String PARAMS_MSG = "PARAMS_MSG";
  private static final String PARAMS_BUTTON = "PARAMS_BUTTON";

  @Res
  private Button btnConfirm;
  @Res
  private TextView tvTitle;
  @Res
  private TextView tvContent;
  @Res
  private ImageView ivClose;
  private OnConfirmListener confirmListener;

  /**
   * The texts go into the argument bundle rather than fields so they come back when the framework
   * recreates the fragment.
   */
  public static AlertDialog newInstance(String title, String message, String button) {
    AlertDialog alertDialog = new AlertDialog();
    Bundle bundle = new Bundle();
    bundle.putString(PARAMS_TITLE, title);
    bundle.putString(PARAMS_MSG, message);
    bundle.putString(PARAMS_BUTTON, button);
    alertDialog.setArguments(bundle);
    return alertDialog;
  }

  /**
   * Returns this so the call can chain after newInstance. The listener is a plain field, so a
   * recreated dialog has none and confirm then only dismisses.
   */
  public AlertDialog setOnConfirmListener(OnConfirmListener listener) {
    this.confirmListener = listener;
    return this;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_alert, container, false);
    // Must run before the views below are used, because it fills the @Res fields from the inflated
    // layout.
    AutomaticViewHolderUtil.bind(this, v);
    // Back press and outside taps do not close the dialog, so only the two buttons do.
    setCancelable(false);
    // getArguments is non-null only when the dialog was built through newInstance.
    Bundle bundle = getArguments();
    tvTitle.setText(bundle.getString(PARAMS_TITLE));
    tvContent.setText(bundle.getString(PARAMS_MSG));

    // A null or empty label falls back to R.string.confirm; for example "" shows the default text
    // and "OK" shows "OK".
    btnConfirm.setText(TextUtils.isEmpty(bundle.getString(PARAMS_BUTTON))
        ? getString(R.string.confirm) : bundle.getString(PARAMS_BUTTON));

    btnConfirm.setOnClickListener(view -> onConfirmClick(view));
    ivClose.setOnClickListener(view -> onCloseClick(view));

    return v;
  }

  private void onConfirmClick(View v) {
    // The listener runs before dismiss, while the dialog is still attached.
    if (confirmListener != null) {
      confirmListener.onConfirm();
    }
    dismiss();
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  public interface OnConfirmListener {

    void onConfirm();
  }
}
