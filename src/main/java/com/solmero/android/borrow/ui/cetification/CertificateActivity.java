/*
 * Shows the details read from an identity card and submits them for real-name verification. The
 * screen starts with a placeholder; tapping the shoot image asks for camera and storage permission
 * and starts card detection under request code 1000, whose result opens CertificateResultActivity.
 * Recognised card data arrives as an IDCardDto event on onSubscribe, which fills the text views
 * and reveals the protocol line and the done button. Tapping done uploads the text views'
 * contents; on success the screen either creates a loan and moves on to BaseInfoActivity, when
 * launched with extra_from_apply, or reports the ID_CARD result through RouterAuthUtils and
 * closes.
 */
package com.solmero.android.borrow.ui.cetification;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.MiuiUtils;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.router.RouterAuthUtils;
import com.solmero.android.borrow.sensor.SensorAlarmReceiver;
import com.solmero.android.borrow.sensor.SensorHelper;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.VerifyRequest;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.LoanApplicationEntity;
import com.solmero.android.borrow.service.entity.LoanApplicationRequestEntity;
import com.solmero.android.borrow.ui.baseinfo.BaseInfoActivity;
import com.solmero.android.borrow.ui.contract.ContractListActivity;
import com.solmero.android.borrow.util.DeviceFPUtil;
import com.solmero.android.borrow.util.LocationUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDetectHelper;
import com.solmero.android.ocr.idcard.IDCardDetectOptions;
import com.solmero.android.ocr.idcard.IDCardDto;
import com.solmero.android.ocr.idcard.IDCardFrontDto;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

/**
 * 认证界面
 * <p>
 * 展示身份证信息 提交到服务器认证
 */
public class CertificateActivity extends BaseActivity {

  private static final String TAG = CertificateActivity.class.getSimpleName();

  @Res
  private TextView tvName;
  @Res
  private TextView tvIdNumber;
  @Res
  private TextView tvAddress;
  @Res
  private TextView tvOffice;
  @Res
  private TextView tvEffectiveDate;
  @Res
  private TextView tvIdExpired;
  @Res
  private ImageView ivShoot;
  @Res
  Button btnDone;
  @Res
  private View llHasDetail;
  @Res
  private View llNoInfo;
  @Res
  CheckedTextView ctvProtocol;

  /**
   * The flag is read back in initView to show the expiry notice; this intent does not set
   * extra_from_apply, so a screen opened through it closes after a successful upload instead of
   * creating a loan.
   */
  public static Intent createIntent(Context context, boolean isExpired) {
    final Intent intent = new Intent(context, CertificateActivity.class);
    intent.putExtra("PARAMS_IS_EXPIRED", isExpired);
    return intent;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_certificate;
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    setTitle(R.string.realNameVerify);
    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
    toolbar.setNavigationIcon(R.drawable.ic_navigation_back_white);
    // Done stays disabled until card details arrive and updateProtocol enables it.
    btnDone.setEnabled(false);
    final boolean isExpired = getIntent().getBooleanExtra("PARAMS_IS_EXPIRED", false);
    tvIdExpired.setVisibility(isExpired ? View.VISIBLE : View.GONE);
    showDetail(false);
    setOnClickListeners(btnDone, ivShoot);
    trackPage("P3010");
  }

  /**
   * Passing true shows the detail block and the protocol line with its box cleared, replacing the
   * placeholder; passing false shows the placeholder and hides both the details and the protocol
   * line.
   */
  private void showDetail(boolean showDetail) {
    if (showDetail) {
      ctvProtocol.setVisibility(View.VISIBLE);
      llNoInfo.setVisibility(View.GONE);
      llHasDetail.setVisibility(View.VISIBLE);
      ctvProtocol.setChecked(false);
      updateProtocol(false);
    } else {
      ctvProtocol.setVisibility(View.GONE);
      llNoInfo.setVisibility(View.VISIBLE);
      llHasDetail.setVisibility(View.GONE);
    }
  }

  /**
   * Builds the protocol text as a leading space plus the verifyProtocol string and makes only its
   * last four characters a link that opens the registration contracts in ContractListActivity.
   * Whenever it runs it also enables the done button and shows the protocol line.
   */
  void updateProtocol(boolean showIcon) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
    spannableStringBuilder.append(getString(R.string.verifyProtocol));
    Drawable icon = ContextCompat
        .getDrawable(this, (showIcon ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox));
    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    btnDone.setEnabled(true);
    ctvProtocol.setVisibility(View.VISIBLE);
    ctvProtocol.setText(spannableStringBuilder);
    // The span runs from length minus four to the end, so the link covers exactly the last four
    // characters of the combined text; the combined text must be at least four characters long or
    // the start index turns negative.
    spannableStringBuilder.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        final Intent intent = new Intent(CertificateActivity.this, ContractListActivity.class);
        intent.putParcelableArrayListExtra("ContractListActivity.contractList",
            new ArrayList<>(Constants.INSTANCE.getRegistrationContracts()));
        intent.putExtra("ContractListActivity.isIDPhrase", true);
        startActivity(intent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#8D7CF7"));
      }
    }, spannableStringBuilder.toString().length() - 4, spannableStringBuilder.toString().length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The text is set again after the span is attached so the view shows the clickable version;
    // LinkMovementMethod routes taps to the span, and the transparent highlight hides the press
    // colour.
    ctvProtocol.setText(spannableStringBuilder);
    ctvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    ctvProtocol.setHighlightColor(Color.TRANSPARENT);
    ctvProtocol.setText(spannableStringBuilder);
  }

  /**
   * Each call resets the protocol box to unchecked, and the fields of a card side missing from the
   * event keep whatever text they had before.
   */
  @Subscribe
  public void onSubscribe(IDCardDto idCardDto) {
    showDetail(true);
    final IDCardFrontDto frontDto = idCardDto.getIdCardFront();
    if (frontDto != null) {
      tvName.setText(frontDto.getName());
      // The nation has no view of its own, so it rides on tvName's tag until uploadIdCard reads
      // it.
      tvName.setTag(frontDto.getNation());
      tvIdNumber.setText(frontDto.getIdNumber());
      tvAddress.setText(frontDto.getAddress());
    }
    final IDCardBackDto backDto = idCardDto.getIdCardBack();
    if (backDto != null) {
      tvOffice.setText(backDto.getOffice());
      tvEffectiveDate.setText(backDto.getValidDate());
    }
  }

  /**
   * The nation is read from tvName's tag, which only front data sets; without it the field is left
   * out of the request.
   */
  private void uploadIdCard() {
    showLoading(false);
    // Every dot is removed from the validity text before sending, while the other fields go
    // exactly as displayed. The loading indicator shown above is hidden by either callback.
    request("uploadIdCardDetails", NetworkFactory.getRetrofit().create(VerifyRequest.class)
            .submitIdDetails("FACE_PLUS_PLUS", tvName.getText().toString(),
                    tvIdNumber.getText().toString(), tvAddress.getText().toString(),
                    tvOffice.getText().toString(),
                    tvEffectiveDate.getText().toString().replaceAll("\\.", ""),
                    (String) tvName.getTag()), this::handleUploadResult,
            this::handleUploadError);
  }

  /**
   * A false result only hides the loading indicator and leaves the screen open with no message.
   */
  private void handleUploadResult(ContentWrapper<BooleanEntity> wrapper) throws Exception {
    hideLoading(true);
    BooleanEntity entity = wrapper.getContent();
    boolean success = entity.isResult();
    if (success) {
      // When opened from the loan application flow, a successful verification leads straight into
      // creating a loan instead of closing.
      if (getIntent().getBooleanExtra("extra_from_apply", false)) {
        submitLoan();
      } else {
        // Only screens started with a router key report back; others just close.
        if (RouterAuthUtils.hasUniqueKey(this)) {
          RouterAuthUtils
              .sendResult(RouterAuthUtils.getUniqueKey(this), "ID_CARD",
                  true, null);
        }
        finish();
      }
    }
  }

  private void handleUploadError(Throwable throwable) throws Exception {
    hideLoading(true);
    Log.e(TAG, throwable.getMessage(), throwable);
    ToastUtil.show(this, throwable.getMessage());
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelling detection with no data asks the user to scan again; a cancel carrying the
    // manual-input flag still opens the result screen with the parsed data, and any other cancel
    // does nothing.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // 1000 is the request code passed to startForResult in onPermissionResult.
        case 1000:
          Intent intent = CertificateResultActivity
              .newIntent(this, true, IDCardDetectHelper.parseResult(data), null);
          startActivity(intent);
          break;
        default:
          break;
      }
    } else if (resultCode == RESULT_CANCELED) {
      if (data == null) {
        ToastUtil.show(CertificateActivity.this, R.string.recognizeAgain);
        return;
      }
      if (data.getBooleanExtra("extra_id_card_manual_input", false)) {
        Intent intent = CertificateResultActivity
            .newIntent(this, true, IDCardDetectHelper.parseResult(data), null);
        startActivity(intent);
      }
    }
  }

  @Override
  public void onClick(View target) {
    super.onClick(target);
    switch (target.getId()) {
      case R.id.ivShoot:
        ULoanAnalytics.track("start_shoot_click", "P3010");
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one combined boolean for the two permissions, true only if both are
        // granted.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(this::onPermissionResult, this::onPermissionError);
        break;
      case R.id.btnDone:
        uploadIdCard();
        // The fingerprint and location uploads start in the same tap and do not wait for the
        // verification result.
        DeviceFPUtil.uploadDeviceFingerprint("IDENTITY_VERIFY");
        LocationUtils.requestLocationUpload(this, "IDENTITY_VERIFY");
        break;
      default:
        break;
    }
  }

  private void onPermissionResult(Boolean permission) throws Exception {
    // On MIUI a granted runtime permission is also checked against AppOps for both operations; if
    // those are denied a tip is shown and detection does not start.
    if (MiuiUtils.instance.isMiui() && permission) {
      String[] perms = new String[]{AppOpsManager.OPSTR_CAMERA,
          AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE};
      boolean grant = MiuiUtils.instance.checkAppOps(this, perms);
      if (!grant) {
        CommonDialog.showMessage(CertificateActivity.this, getString(R.string.miui_perm_tip));
        return;
      }
    }
    if (permission) {
      final IDCardDetectOptions options = IDCardDetectOptions.Companion.builder().setDetectType(2)
          .build();
      IDCardDetectHelper.create(options).startForResult(this, 1000);
    } else {
      Utils.instance.showPermissionDialog(this, getString(R.string.cannot_open_camera_title),
          getString(R.string.cannot_open_camera), getString(R.string.cancel),
          getString(R.string.goSetting));
    }
  }

  /**
   * An error in the permission request is handled the same way as a denial.
   */
  private void onPermissionError(Throwable throwable) throws Exception {
    Utils.instance.showPermissionDialog(this, getString(R.string.cannot_open_camera_title),
        getString(R.string.cannot_open_camera), getString(R.string.cancel),
        getString(R.string.goSetting));
  }

  /**
   * Only the market channel is set on the loan request before it is sent.
   */
  private void submitLoan() {
    showLoading(false);
    final LoanApplicationRequestEntity requestEntity = new LoanApplicationRequestEntity();
    requestEntity.setAppStatusExt_marketChannelCode(Utils.instance.getMarketChannel());
    request("CreateLoan",
        retrofit.create(BorrowQueryRequest.class).createLoan(requestEntity),
        this::onLoanCreated,
        this::onLoanError);
  }

  /**
   * The new application id is stored globally and also passed to BaseInfoActivity; sensor upload
   * and its alarm are started before this screen closes.
   */
  private void onLoanCreated(ContentWrapper<LoanApplicationEntity> wrapper) throws Exception {
    hideLoading(true);
    Utils.instance.setLoanAppId(wrapper.getContent().getApplicationId());
    Intent intent = new Intent(this, BaseInfoActivity.class);
    intent.putExtra(BaseInfoActivity.Companion.getExtraLoanAppId(), wrapper.getContent().getApplicationId());
    startActivity(intent);
    startSensorCollection();
    finish();
  }

  /**
   * A quota error already shows its own dialog, so the toast is skipped to avoid a second message.
   */
  private void onLoanError(Throwable throwable) throws Exception {
    hideLoading(true);
    //超过额度限制
    if (!isQuotaExceeded(throwable.getMessage())) {
      ToastUtil.show(this, throwable.getMessage());
    }
  }


  /**
   * Uploads sensor data tagged NEW and schedules further collection through SensorAlarmReceiver
   * with the SHORT type.
   */
  private void startSensorCollection() {
    //传感器采集
    SensorHelper.getInstance(this).upload("NEW");
    SensorAlarmReceiver.setAlarm(this, SensorAlarmReceiver.SENSOR_DATA_TYPE.SHORT);
  }

  /**
   * Matches a fixed phrase in the server message; on a match it shows a dialog whose button closes
   * this screen and returns true so the caller skips its toast. A null message never matches.
   */
  private boolean isQuotaExceeded(String errorMessage) {
    if (errorMessage != null && errorMessage.contains("额度已满")) {
      CommonDialog.showMessageWithButtons(this, getString(R.string.loan_no_quota), errorMessage,
              getString(R.string.i_know), this::onQuotaDialogDismiss);
      return true;
    }
    return false;
  }


  /**
   * Dismisses the dialog and finishes the activity, ending the verification flow.
   */
  private void onQuotaDialogDismiss(DialogInterface dialog, int which) {
    dialog.dismiss();
    finish();
  }
}
