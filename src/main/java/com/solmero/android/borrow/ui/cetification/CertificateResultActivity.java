/*
 * Shows an ID card capture for the user to check and edit, then sends it to the server, in one of
 * two modes picked by an intent flag. In front mode, confirming copies the edited name, ID number
 * and address into frontInfo, asks the server to validate name and number, uploads the front photo
 * on success, and then starts the card detector for a second capture. That capture comes back
 * through onActivityResult, which opens a new back-mode instance holding the same frontInfo and
 * closes this one. In back mode, confirming copies the issuing office and dates into backInfo,
 * uploads the back photo, posts both sides on OttoBus and finishes.
 */
package com.solmero.android.borrow.ui.cetification;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.service.VerifyRequest;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDetectHelper;
import com.solmero.android.ocr.idcard.IDCardDetectOptions;
import com.solmero.android.ocr.idcard.IDCardDto;
import com.solmero.android.ocr.idcard.IDCardFrontDto;
import com.solmero.android.widgets.ToastUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CertificateResultActivity extends BaseActivity implements TextWatcher {
	private static final String logTag = CertificateResultActivity.class.getSimpleName();
	/**
	 * Chooses front or back mode for the whole life of the activity; it is read from the intent
	 * once in initView and never changed.
	 */
	private boolean isFrontSide;

	@Res
	private View llFontInfo;
	@Res
	private EditText etName;
	@Res
	private EditText etIdNumber;
	@Res
	private EditText etAddress;
	@Res
	private Button btnConfirm;
	@Res
	private ImageView ivIdResult;

	@Res
	private View llBackInfo;
	@Res
	private EditText etIssueOffice;
	@Res
	private TextView tvStartDate;
	@Res
	private TextView tvEndDate;
	@Res
	private TextView tvSwitchEndDate;
	@Res
	private TextView tvErrorText;

	/**
	 * Both card sides travel together between the front and back screens, so the back screen can
	 * post the complete pair when it finishes.
	 */
	private IDCardFrontDto frontInfo;
	private IDCardBackDto backInfo;

	/**
	 * A back-mode instance gets the frontInfo that was filled in on the front screen, so the two
	 * screens need no other shared state.
	 */
	public static Intent newIntent(Context context, boolean isFrontSide, IDCardFrontDto frontInfo, IDCardBackDto backInfo) {
		Intent intent = new Intent(context, CertificateResultActivity.class);
		intent.putExtra("PARAMS_IS_FONT", isFrontSide);
		intent.putExtra("PARAMS_FONT", frontInfo);
		intent.putExtra("PARAMS_BACK", backInfo);
		return intent;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_certificate_result;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setOnClickListeners(btnConfirm, tvSwitchEndDate, tvStartDate, tvEndDate);
		tvErrorText.setVisibility(View.GONE);

		frontInfo = getIntent().getParcelableExtra("PARAMS_FONT");
		// A missing flag defaults to true, so an intent without it opens in front mode.
		isFrontSide = getIntent().getBooleanExtra("PARAMS_IS_FONT", true);
		backInfo = getIntent().getParcelableExtra("PARAMS_BACK");

		if (isFrontSide) {
			llFontInfo.setVisibility(View.VISIBLE);
			llBackInfo.setVisibility(View.GONE);
		} else {
			llFontInfo.setVisibility(View.GONE);
			llBackInfo.setVisibility(View.VISIBLE);
		}

		// The fields must be filled before the text watchers are attached in fillViews, so that
		// pre-filled values don't fire afterTextChanged or the analytics watchers.
		fillViews();

		trackPage(isFrontSide ? "P3011" : "P3012");
	}

	private void fillViews() {
		if (isFrontSide) {
			setTitle(R.string.confirmIdPositive);

			Bitmap bm = loadBitmap(frontInfo.getFilepath());
			if (bm != null) {
				ivIdResult.setImageBitmap(bm);
			}

			etName.setText(frontInfo.getName());
			etName.setSelection(etName.getText().length());
			etIdNumber.setText(frontInfo.getIdNumber());
			etAddress.setText(frontInfo.getAddress());

			etName.addTextChangedListener(this);
			etIdNumber.addTextChangedListener(this);
			etAddress.addTextChangedListener(this);

			etName.addTextChangedListener(new ULoanAnalytics.AnalyticsTextWatcher("front_name_click","P3011"));
			etIdNumber.addTextChangedListener(new ULoanAnalytics.AnalyticsTextWatcher("front_idmark_click","P3011"));
			etAddress.addTextChangedListener(new ULoanAnalytics.AnalyticsTextWatcher("front_address_click","P3011"));
			btnConfirm.setText(getString(R.string.confirmAndShootBackCard));
		} else {
			setTitle(R.string.confirmIdNegative);

			// The back image is renamed before it is loaded, so loadBitmap reads the renamed path
			// that renameBackImage stored in backInfo.
			renameBackImage(backInfo.getFilepath());
			Bitmap bm = loadBitmap(backInfo.getFilepath());
			if (bm != null) {
				ivIdResult.setImageBitmap(bm);
			}

			etIssueOffice.setText(backInfo.getOffice());
			etIssueOffice.setSelection(etIssueOffice.getText().length());

			// The valid-date text is expected as two yyyyMMdd dates joined by a dash, for example
			// "20150101-20350101". If the dash is missing, both date views stay empty and confirm
			// stays disabled.
			String[] temp = backInfo.getValidDate().split("-");
			if(temp.length >= 2){
				setDateText(tvStartDate, temp[0]);
				setDateText(tvEndDate, temp[1]);
			}
			etIssueOffice.addTextChangedListener(this);
			etIssueOffice.addTextChangedListener(new ULoanAnalytics.AnalyticsTextWatcher("back_organ_click","P3012"));
			btnConfirm.setText(R.string.confirm);
		}

		updateConfirmState();
	}

	/**
	 * Appends "_back" before the extension, for example "/a/b/img.jpg" becomes
	 * "/a/b/img_back.jpg". The file name must contain a dot, and the path must use "/" separators.
	 */
	private void renameBackImage(String oldFilePath){
		File file = new File(oldFilePath);

		if(file.exists()){
			String oldFileName = file.getName();

			String newFileName = oldFileName.substring(0, oldFileName.lastIndexOf(".")) + "_back" + oldFileName.substring(oldFileName.lastIndexOf("."));
			String newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + newFileName;
			// The result of renameTo is not checked; backInfo gets the new path whether or not the
			// rename succeeded.
			file.renameTo(new File(newFilePath));

			backInfo.setFilepath(newFilePath);
			// Writes the renamed path back into the intent extra, so later reads of this
			// activity's intent see it.
			getIntent().putExtra("PARAMS_BACK", backInfo);
		}
	}

	/**
	 * Turns "20150101" into "2015/01/01" for display. The parsed Date is kept in the view's tag so
	 * that showDatePicker can open on that day. A parse failure clears the text, which keeps
	 * confirm disabled.
	 */
	private void setDateText(TextView textView, String dateStr){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		try {
			Date date = sdf.parse(dateStr);
			textView.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(date.getTime()));
			textView.setTag(date);
		} catch (ParseException e) {
			Log.e(logTag, e.getMessage(), e);
			textView.setText("");
		}
	}

	/**
	 * Called after every text edit, date pick and long-term toggle. In back mode, checkExpireDate
	 * can override the enabled state set here.
	 */
	private void updateConfirmState() {
		if (isFrontSide) {
			btnConfirm.setEnabled(!TextUtils.isEmpty(etName.getText()) && !TextUtils.isEmpty(etIdNumber.getText()) && !TextUtils.isEmpty(etAddress.getText()));
		} else {
			// The expiry check below runs after this and disables confirm for an expired card.
			btnConfirm.setEnabled(!TextUtils.isEmpty(etIssueOffice.getText()) && !TextUtils.isEmpty(tvStartDate.getText()) && !TextUtils.isEmpty(tvEndDate.getText()));
			if(!TextUtils.isEmpty(tvEndDate.getText())){
				//校验过期时间
				checkExpireDate();
			}
		}
	}

	private Bitmap loadBitmap(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return BitmapFactory.decodeFile(filePath);
		} else {
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on the result code first; only an OK result also checks the request code that
		// onUploadSuccess used.
		switch (resultCode) {
			case RESULT_OK://正常拍照结果
				if (requestCode == 2000) {
					IDCardBackDto backInfo = IDCardDetectHelper.getBackResult(data);
					startActivity(CertificateResultActivity.newIntent(this, false, frontInfo, backInfo));
					finish();
				}
				break;
			case RESULT_CANCELED://跳过页面
				// A cancel with no data only shows a hint and stays on this screen. A cancel
				// carrying the manual-input flag is handled like a successful back capture.
				if (data == null) {
					ToastUtil.show(this, R.string.recognizeAgain);
				}else if(data.getBooleanExtra("extra_id_card_manual_input", false) ){
					IDCardBackDto backInfo = IDCardDetectHelper.getBackResult(data);
					startActivity(CertificateResultActivity.newIntent(this, false, frontInfo, backInfo));
					finish();
				}
				break;
			default:
				break;
		}
	}

	private void uploadIdPhoto() {
		File file;

		if (isFrontSide) {
			file = new File(frontInfo.getFilepath());
		} else {
			file = new File(backInfo.getFilepath());
		}

		// The form field is named "file_IDENTITY_CARD" for both sides; the side is told apart only
		// by the file name, which ends in "_back" after renameBackImage.
		RequestBody photo = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		MultipartBody.Part body = MultipartBody.Part.createFormData("file_IDENTITY_CARD", file.getName(), photo);

		showLoading(false);
		request("uploadIdPhoto", NetworkFactory.getRetrofit().create(VerifyRequest.class).uploadIdCardPhoto(body), this::onUploadSuccess, this::onUploadError);
	}

	private void onUploadSuccess(ContentWrapper wrapper) throws Exception {
		hideLoading(true);
		if (isFrontSide) {
			// Starts the detector with request code 2000, the code onActivityResult checks to read
			// a back result.
			IDCardDetectHelper.create(IDCardDetectOptions.Companion.builder().cardSide(2).build()).startForResult(this, 2000);
		} else {
			//通知外层页面刷新，本层页面自动关闭
			OttoBus.post(new IDCardDto(frontInfo, backInfo));
			finish();
		}
	}

	private void onUploadError(Throwable throwable) throws Exception {
		hideLoading(true);
		Log.e(logTag, throwable.getMessage(), throwable);
		ToastUtil.show(this, throwable.getMessage());
	}

	private void requestNameValidation() {
		showLoading(false);
		// Sends the values from frontInfo, which onClick has just refreshed from the edit fields.
		request("", NetworkFactory.getRetrofit().create(VerifyRequest.class).validateName(frontInfo.getName(), frontInfo.getIdNumber(), "FACE_PLUS_PLUS"), this::onNameValidated, this::onNameValidateError);
	}

	private void onNameValidated(ContentWrapper wrapper) throws Exception {
		hideLoading(true);
		final BooleanEntity result = (BooleanEntity) wrapper.getContent();
		// When the server returns false, loading is hidden and nothing else happens, so the user
		// stays on the front screen without a message.
		if (result.isResult()) {
			//姓名和身份证验证通过后开始上传正面照片
			uploadIdPhoto();
		}
	}

	private void onNameValidateError(final Throwable throwable) throws Exception {
		hideLoading(true);
		Log.e(logTag, throwable.getMessage(), throwable);
		ToastUtil.show(this, throwable.getMessage());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.btnConfirm:
				if (isFrontSide) {
					ULoanAnalytics.track("front_affirm_click","P3011");
					frontInfo.setName(etName.getText().toString());
					frontInfo.setIdNumber(etIdNumber.getText().toString());
					frontInfo.setAddress(etAddress.getText().toString());
					requestNameValidation();
				} else {
					ULoanAnalytics.track("back_affirm_click","P3012");
					backInfo.setOffice(etIssueOffice.getText().toString());
					// Stores the dates with dots, for example "2015/01/01" and "2035/01/01" become
					// "2015.01.01-2035.01.01". This form differs from the dash-free yyyyMMdd form
					// that fillViews reads.
					backInfo.setValidDate(tvStartDate.getText().toString().replaceAll("/", ".") + "-" + tvEndDate.getText().toString().replaceAll("/", "."));
					uploadIdPhoto();
				}
				break;
			case R.id.tvSwitchEndDate:
				toggleLongTerm();
				updateConfirmState();
				break;
			case R.id.tvStartDate:
				ULoanAnalytics.track("back_begin_click","P3012");
				showDatePicker(tvStartDate);
				break;
			case R.id.tvEndDate:
				ULoanAnalytics.track("back_finish_click","P3012");
				showDatePicker(tvEndDate);
				break;
			default:
				break;
		}
	}

	/**
	 * The end-date view's clickable flag is the only record of long-term mode. Making it
	 * non-clickable stops taps on it from opening the picker. Its text then becomes non-empty, so
	 * the confirm check can pass without a picked date.
	 */
	private void toggleLongTerm(){
		if(tvEndDate.isClickable()){
			tvEndDate.setClickable(false);
			tvEndDate.setText(getString(R.string.effectiveForever));
			tvSwitchEndDate.setText(R.string.effectiveDateError);
			tvErrorText.setVisibility(View.GONE);
			ULoanAnalytics.track("back_longterm_click","P3012");
		}else{
			tvEndDate.setClickable(true);
			// Leaving long-term mode clears the end date, which disables confirm until a new date
			// is picked.
			tvEndDate.setText("");
			tvSwitchEndDate.setText(R.string.effectiveForeverSwitch);
			ULoanAnalytics.track("back_timeerror_click","P3012");

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// All four watched fields share this one callback, which re-checks every field, not only
		// the one that changed.
		updateConfirmState();
	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	private void showDatePicker(final TextView textView) {
		final Calendar calendar = Calendar.getInstance();
		// Opens on the date from the tag when fillViews parsed one, and otherwise on today. Dates
		// picked here are not stored in the tag.
		calendar.setTime(textView.getTag() != null ? (Date) textView.getTag() : new Date());

		DatePickerDialog dateTimePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
			(view, year, month, dayOfMonth) -> onDateSet(textView, view, year, month, dayOfMonth),
			calendar.get(Calendar.YEAR),  //获取日历中 年月日 天
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DAY_OF_MONTH)
		);

		dateTimePickerDialog.show();//显示
	}

	private void onDateSet(TextView textView, DatePicker view, int year, int month, int dayOfMonth) {
		// DatePicker months count from 0, so adding 1 gives the calendar month, and both month and
		// day are zero-padded. For example, year 2035, month 0, day 5 becomes "2035/01/05".
		month += 1;
		String monthStr = String.valueOf(month);
		if (month < 10) {
			monthStr = "0" + monthStr;
		}

		String dayOfMonthStr = String.valueOf(dayOfMonth);
		if (dayOfMonth < 10) {
			dayOfMonthStr = "0" + dayOfMonthStr;
		}
		textView.setText(String.format(Locale.CHINA, "%1$d/%2$s/%3$s", year, monthStr, dayOfMonthStr));

		updateConfirmState();
	}



	private void checkExpireDate(){
		long time = FormatterUtil.parseDateToSeconds(tvEndDate.getText().toString());

		// A non-positive result is treated as no usable date, and the confirm state and error view
		// are left as they were.
		if(time <= 0){
			return;
		}

		// Adds 86400 seconds, one day, so a card counts as expired only once its end time is more
		// than a day in the past. With end time T, a current time of T+86399 still passes, while
		// T+86401 fails.
		if(time + 24 * 60 * 60 < (new Date().getTime()/1000)){
			//判断身份证是否过期
			btnConfirm.setEnabled(false);
			tvEndDate.setBackgroundResource(R.drawable.selector_input_red_line_bg);
			tvErrorText.setVisibility(View.VISIBLE);
			tvErrorText.setText(getString(R.string.idExpired));
		}else{
			// Repeats the office and start-date check without the end-date check, because this
			// branch runs only when the end text is non-empty.
			btnConfirm.setEnabled(!TextUtils.isEmpty(etIssueOffice.getText()) && !TextUtils.isEmpty(tvStartDate.getText()));
			tvEndDate.setBackgroundResource(R.drawable.drInputBg);
			tvErrorText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Logs the return under the page code of the current side before the base class handles
		// the back press.
		if(isFrontSide){
			ULoanAnalytics.track("front_return_click","P3011");
		}else{
			ULoanAnalytics.track("back_return_click","P3012");
		}
		super.onBackPressed();
	}
}
