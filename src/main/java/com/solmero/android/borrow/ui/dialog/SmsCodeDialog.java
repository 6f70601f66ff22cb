/*
 * A bottom sheet for entering an SMS verification code. newInstance stores the title and phone
 * number as arguments, and onCreateView shows them. The confirm button is enabled only while the
 * input is non-empty. Resend and confirm go to OnKeyDownListener, which does the sending and
 * checking, while the back view dismisses. onStart pins the window to the bottom edge at full
 * width.
 */
package com.solmero.android.borrow.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.MyEditText;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.disposables.Disposable;

public class SmsCodeDialog extends BaseDialogFragment implements View.OnClickListener {

  private static final String TAG = "SmsCodeDialog";

  @Res
  private TextView tvTitle;
  @Res
  private TextView tvTitleTip;
  @Res
  private MyEditText etCaptcha;
  @Res
  private Button btnConfirm;
  @Res
  private TextView tvReSend;
  @Res
  private View ivBackButton;

  /**
   * Set by the host. Without it, resend and confirm do nothing. It is not kept in the arguments,
   * so it is lost when the fragment is recreated.
   */
  private OnKeyDownListener keyDownListener;

  private Disposable disposable;

  public static SmsCodeDialog newInstance(String title, String phoneNumber) {
    SmsCodeDialog dialog = new SmsCodeDialog();
    Bundle bundle = new Bundle();
    bundle.putString("PARAMS_TITLE", title);
    bundle.putString("PARAMS_PHONE_NUMBER", phoneNumber);
    dialog.setArguments(bundle);
    return dialog;
  }

  public void setOnKeyDownListener(OnKeyDownListener listener) {
    keyDownListener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // isCustomStyle returns true, so BaseDialogFragment.onCreate skips its default theme and this
    // bottom style takes effect instead.
    setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.activity_protocol_bind_card, container, false);
    AutomaticViewHolderUtil.bind(this, v);
    Bundle bundle = getArguments();
    tvTitle.setText(bundle.getString("PARAMS_TITLE"));
    // The phone number is formatted into the smsSendTo string resource.
    tvTitleTip.setText(getString(R.string.smsSendTo, bundle.getString("PARAMS_PHONE_NUMBER")));

    // All three views share the onClick below, which branches on the view id.
    tvReSend.setOnClickListener(this);
    btnConfirm.setOnClickListener(this);
    ivBackButton.setOnClickListener(this);

    etCaptcha.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Deleting every character disables confirm again. The starting state comes from the
        // layout.
        btnConfirm.setEnabled(!TextUtils.isEmpty(s));
      }
    });
    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    // getDialog is null when the fragment is not shown as a dialog, and then the window is left as
    // is.
    if (getDialog() != null) {
      DisplayMetrics disp = new DisplayMetrics();
      Window win = getDialog().getWindow();
      win.getWindowManager().getDefaultDisplay().getMetrics(disp);
      // Bottom alignment.
      WindowManager.LayoutParams params = win.getAttributes();
      // Bottom gravity with a match-parent width and a wrap-content height makes the dialog span
      // the screen along its bottom edge.
      params.gravity = Gravity.BOTTOM;
      win.setAttributes(params);
      win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    // Reports the click to the analytics agent first.
    VdsAgent.onClick(this, view);
    int id = view.getId();
    if (id == R.id.tvReSend) {
      if (keyDownListener != null) {
        keyDownListener.onResend();
      }
      return;
    }
    if (id == R.id.btnConfirm) {
      if (keyDownListener != null) {
        // The code is passed exactly as typed, and the dialog stays open, so closing it is up to
        // the listener.
        keyDownListener.onConfirm(etCaptcha.getText().toString());
      }
      return;
    }
    if (id == R.id.ivBackButton) {
      dismiss();
    }
  }


  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Disposes of any subscription held in disposable when the dialog closes.
    if (disposable != null) {
      disposable.dispose();
    }
  }

  @Override
  protected boolean isCustomStyle() {
    return true;
  }

  /**
   * Confirm receives the entered code as text, and resend takes no arguments.
   */
  public interface OnKeyDownListener {

    void onResend();

    void onConfirm(String code);
  }
}
