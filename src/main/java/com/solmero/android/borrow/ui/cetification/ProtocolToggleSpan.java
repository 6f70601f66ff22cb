/*
 * A clickable span that toggles the protocol checkbox on CertificateActivity and keeps the done
 * button enabled only while the box is checked.
 */
package com.solmero.android.borrow.ui.cetification;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class ProtocolToggleSpan extends ClickableSpan {

  final CertificateActivity activity;

  ProtocolToggleSpan(CertificateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View widget) {
    // updateProtocol always enables the button, so the last line must run after it to leave the
    // button matching the new checked state.
    activity.updateProtocol(!activity.ctvProtocol.isChecked());
    activity.ctvProtocol.setChecked(!activity.ctvProtocol.isChecked());
    activity.btnDone.setEnabled(activity.ctvProtocol.isChecked());
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    ds.setUnderlineText(false);
  }
}
