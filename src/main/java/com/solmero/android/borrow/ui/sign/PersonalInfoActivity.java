/*
 * Form screen that gathers four picker choices, three delinquency-history inputs and a promise
 * checkbox, then uploads them as a ULOAN_SIGN record for the stored loan application id. Each
 * picker writes its display name into the field's text and its code into the field's tag, and
 * submit reads the tags, not the text. The bad-debt field's tag holds a Boolean that
 * updateSubmitState reads to decide whether the three history inputs are also required. Every
 * picker selection, checkbox toggle and history edit re-runs updateSubmitState, so the submit
 * button follows the form. When started with a PersonalEntity extra, fillForm pre-populates the
 * fields after the picker option lists are built.
 */
package com.solmero.android.borrow.ui.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.SignRequest;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.PersonalEntity;
import com.solmero.android.borrow.ui.baseinfo.AccountNatureOption;
import com.solmero.android.borrow.ui.baseinfo.JobNatureOption;
import com.solmero.android.borrow.ui.baseinfo.RepaymentOriginOption;
import com.solmero.android.borrow.widget.AmountInputView;
import com.solmero.android.borrow.widget.DRPickerRecyclerAdapter;
import com.solmero.android.borrow.widget.DRPickerViewHelper;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Acts as its own TextWatcher so the three history inputs share one listener, which only refreshes
 * the submit state.
 */
public class PersonalInfoActivity extends BaseActivity implements TextWatcher {

	private static final String logTag = "PersonalInfoActivity";

	/**
	 * Intent extra key for the PersonalEntity used to pre-fill the form; createIntent writes it
	 * and initView reads it back.
	 */
	private static final String PARAMS_PERSONAL_DATA = "PARAMS_PERSONAL_DATA";

	private long loanAppId;
	private DRPickerViewHelper pickerHelper;

	@Res
	private Button btnSubmit;
	@Res
	private CheckedTextView tvPromise;
	@Res
	private MyEditText etAccountNature;
	@Res
	private MyEditText etWorkNature;
	@Res
	private MyEditText etRepayForm;
	@Res
	private MyEditText etBadDebt;
	@Res
	private AmountInputView badDebtLastSixMonth;
	@Res
	private AmountInputView badDebtCountLastSixMonth;
	@Res
	private MyEditText etBadDebtAmountLastSixMonth;
	@Res
	private ImageView ivCheck;
	@Res
	private View llBadDebt;

	/**
	 * Picker definitions built by initPickerData; fillForm matches saved codes against their
	 * options, and onClick hands them to the shared pickerHelper.
	 */
	private DRPickerViewHelper.PickerData accountNaturePicker;
	private DRPickerViewHelper.PickerData jobNaturePicker;
	private DRPickerViewHelper.PickerData repayFormPicker;
	private DRPickerViewHelper.PickerData badDebtPicker;

	/**
	 * If entity is null, getSerializableExtra later returns null and fillForm returns at once, so
	 * the form starts empty apart from the bad-debt default.
	 */
	public static Intent createIntent(Context context, PersonalEntity entity) {
		Intent i = new Intent(context, PersonalInfoActivity.class);
		i.putExtra(PARAMS_PERSONAL_DATA, entity);
		return i;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_personal_info;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setTitle(R.string.completePersonalInfo);

		// Read once here; submit sends this id with the upload.
		loanAppId = Utils.instance.getLoanAppId();

		// numeric input only
		etBadDebtAmountLastSixMonth.setInputType(InputType.TYPE_CLASS_NUMBER);

		pickerHelper = new DRPickerViewHelper(this);
		tvPromise.setText(Html.fromHtml(getString(R.string.personalInfoPromise)));
		tvPromise.setChecked(false);
		setOnClickListeners(btnSubmit, tvPromise, etAccountNature, etWorkNature, etRepayForm, etBadDebt);
		etBadDebtAmountLastSixMonth.addTextChangedListener(this);
		badDebtLastSixMonth.addTextChangedListener(this);
		badDebtCountLastSixMonth.addTextChangedListener(this);

		// The tag must be a Boolean before updateSubmitState runs, because that method casts it
		// with (boolean). Starting at false means the history inputs are not required until the
		// TRUE option is picked. The text is set to match the FALSE option's label.
		etBadDebt.setTag(false);
		etBadDebt.setText("否");

		// Runs before fillForm so the button starts disabled; fillForm runs it again after
		// filling.
		updateSubmitState();
		// Must come before fillForm, which iterates these picker option lists.
		initPickerData();
		PersonalEntity personalData = (PersonalEntity) getIntent().getSerializableExtra(PARAMS_PERSONAL_DATA);
		fillForm(personalData);
	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	// fill form if user is updating info.
	private void fillForm(PersonalEntity entity) {

		// With no entity or no sign info, nothing is filled and the defaults set in initView
		// remain.
		if (entity == null) {
			return;
		}

		PersonalEntity.SignInfo signInfo = entity.getULOAN_SIGN_info();
		if (signInfo == null) {
			return;
		}

		// fill account nature
		for (DRPickerViewHelper.PickerData pickerData : accountNaturePicker.options) {
			// Compares by exact code; if no option matches, the field stays empty and the submit
			// button stays disabled. equals is called on the option value, so a null saved code
			// just fails to match.
			if (pickerData.value.equals(signInfo.getPerson_hukouType()) ) {
				etAccountNature.setText(pickerData.name);
				etAccountNature.setTag(pickerData.value);
				break;
			}
		}

		// fill work nature
		for (DRPickerViewHelper.PickerData pickerData : jobNaturePicker.options) {
			if (pickerData.value.equalsIgnoreCase(signInfo.getJob_occupation()) ) {
				etWorkNature.setText(pickerData.name);
				etWorkNature.setTag(pickerData.value);
				break;
			}
		}

		// fill loan repay from
		if ( signInfo.getFinance_incomeSource() != null && signInfo.getFinance_incomeSource().length > 0) {
			// Only the first income source in the array is shown; a null or empty array leaves the
			// field empty.
			for (DRPickerViewHelper.PickerData pickerData : repayFormPicker.options) {
				if (pickerData.value.equalsIgnoreCase(signInfo.getFinance_incomeSource()[0]) ) {
					etRepayForm.setText(pickerData.name);
					etRepayForm.setTag(pickerData.value);
					break;
				}
			}
		}

		// determine if provide bad debit info
		for (DRPickerViewHelper.PickerData pickerData : badDebtPicker.options) {
			// Sets the display name and, for the moment, the raw code as the tag; the tag is
			// replaced just below.
			if (pickerData.value.equalsIgnoreCase(signInfo.getLoan_provideCreditReport()) ) {
				etBadDebt.setText(pickerData.name);
				etBadDebt.setTag(pickerData.value);
				break;
			}
		}
		// Replaces the string tag with a Boolean so the cast in updateSubmitState works. For
		// example, a saved "true" or "TRUE" gives true and makes the history inputs required; any
		// other value, null included, gives false.
		boolean showBadDebt = "TRUE".equalsIgnoreCase(signInfo.getLoan_provideCreditReport());
		etBadDebt.setTag(showBadDebt);

		// history default info
		// account number
		badDebtLastSixMonth.setAmountValue(signInfo.getFinance_delinquent180AccountNum());
		// number
		badDebtCountLastSixMonth.setAmountValue(signInfo.getFinance_delinquent180Num());
		// amount
		etBadDebtAmountLastSixMonth.setText(signInfo.getFinance_delinquent180Amt());

		// The promise box was set unchecked in initView and is not changed here, so the button
		// stays disabled until the user ticks it.
		updateSubmitState();
	}

	/**
	 * Submit is enabled only when the four picker fields have text and the promise is checked.
	 * When the bad-debt tag is true, both history amount values and the amount text must also be
	 * non-empty. Example: all pickers filled, promise ticked, tag true and only the amount field
	 * blank leaves the button disabled.
	 */
	private void updateSubmitState() {
		if ((boolean) etBadDebt.getTag()) {
			btnSubmit.setEnabled(!TextUtils.isEmpty(etAccountNature.getText()) &&
					!TextUtils.isEmpty(etWorkNature.getText()) &&
					!TextUtils.isEmpty(etRepayForm.getText()) &&
					!TextUtils.isEmpty(etBadDebt.getText()) &&
					!TextUtils.isEmpty(badDebtLastSixMonth.getAmountValueStr()) &&
					!TextUtils.isEmpty(badDebtCountLastSixMonth.getAmountValueStr()) &&
					!TextUtils.isEmpty(etBadDebtAmountLastSixMonth.getText()) &&
					tvPromise.isChecked());
		} else {
			btnSubmit.setEnabled(!TextUtils.isEmpty(etAccountNature.getText()) &&
					!TextUtils.isEmpty(etWorkNature.getText()) &&
					!TextUtils.isEmpty(etRepayForm.getText()) &&
					!TextUtils.isEmpty(etBadDebt.getText()) &&
					tvPromise.isChecked());
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// The analytics click hook runs first, then the base class handling, then this screen's
		// own dispatch.
		VdsAgent.onClick(this, v);
		super.onClick(v);
		final int id = v.getId();
		if ( id == R.id.btnSubmit) {
			submit();
		} else if ( id == R.id.tvPromise) {
			// The CheckedTextView is toggled by hand and ivCheck is swapped to mirror it, because
			// the icon is a separate view.
			tvPromise.setChecked(!tvPromise.isChecked());
			ivCheck.setImageResource(tvPromise.isChecked() ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox);
			updateSubmitState();
		} else if ( id == R.id.etAccountNature) {
			// The one pickerHelper is reconfigured with the matching data and callback before each
			// show, so the last picker opened decides which handler a selection reaches.
			pickerHelper.setPickerData(accountNaturePicker, this::onAccountNatureSelected);
			pickerHelper.show(etAccountNature);
		} else if ( id == R.id.etWorkNature) {
			pickerHelper.setPickerData(jobNaturePicker, this::onJobNatureSelected);
			pickerHelper.show(etWorkNature);
		} else if ( id == R.id.etRepayForm) {
			pickerHelper.setPickerData(repayFormPicker, this::onRepayFormSelected);
			pickerHelper.show(etRepayForm);
		} else if ( id == R.id.etBadDebt) {
			pickerHelper.setPickerData(badDebtPicker, this::onBadDebtSelected);
			pickerHelper.show(etBadDebt);
		}
	}

	/**
	 * Each selection handler stores the display name as text and the code as tag, then refreshes
	 * the submit button.
	 */
	private void onAccountNatureSelected( DRPickerRecyclerAdapter.Item item) {
		etAccountNature.setText(item.name);
		etAccountNature.setTag(item.value);
		updateSubmitState();
	}

	private void onJobNatureSelected( DRPickerRecyclerAdapter.Item item) {
		etWorkNature.setText(item.name);
		etWorkNature.setTag(item.value);
		updateSubmitState();
	}

	private void onRepayFormSelected( DRPickerRecyclerAdapter.Item item) {
		etRepayForm.setText(item.name);
		etRepayForm.setTag(item.value);
		updateSubmitState();
	}

	private void onBadDebtSelected( DRPickerRecyclerAdapter.Item item) {
		// Only a value equal to TRUE, ignoring case, makes the history inputs required; the tag
		// stores that Boolean rather than the code.
		boolean showBadDebt = "TRUE".equalsIgnoreCase(item.value);
		etBadDebt.setText(item.name);
		etBadDebt.setTag(showBadDebt);
		updateSubmitState();
	}

	/**
	 * Each top-level PickerData carries a title from string resources and an options list, which
	 * both fillForm and the picker read.
	 */
	private void initPickerData() {
		accountNaturePicker = new DRPickerViewHelper.PickerData(getString(R.string.accountNature), "");
		accountNaturePicker.options = new AccountNatureOption().getPickerData();

		jobNaturePicker = new DRPickerViewHelper.PickerData(getString(R.string.workNature), "");
		jobNaturePicker.options = new JobNatureOption().getPickerData();

		repayFormPicker = new DRPickerViewHelper.PickerData(getString(R.string.repayFrom), "");
		repayFormPicker.options = new RepaymentOriginOption().getPickerData();

		badDebtPicker = new DRPickerViewHelper.PickerData(getString(R.string.provideBadDebtInfo), "");
		badDebtPicker.options = PersonalModel.createBadDebtOptions();
	}

	/**
	 * Builds the upload from the field tags. The bad-debt Boolean becomes "TRUE" or "FALSE"
	 * through String.valueOf and toUpperCase.
	 */
	private void submit() {
		PersonalEntity entity = new PersonalEntity();
		PersonalEntity.SignInfo signInfo = new PersonalEntity.SignInfo();
		// If a setter here throws, for example from toString on a null tag, the exception is
		// logged and the setters after it in this block are skipped. The request is still sent
		// with whatever was set.
		try {
			signInfo.setPerson_hukouType(etAccountNature.getTag().toString());
			signInfo.setJob_occupation(etWorkNature.getTag().toString());
			signInfo.setFinance_incomeSource(
					new String[]{etRepayForm.getTag().toString()}
			);
			signInfo.setLoan_provideCreditReport(String.valueOf(etBadDebt.getTag()).toUpperCase());
			signInfo.setFinance_delinquent180AccountNum(badDebtLastSixMonth.getAmountValueStr());
			signInfo.setFinance_delinquent180Num(badDebtCountLastSixMonth.getAmountValueStr());
			signInfo.setFinance_delinquent180Amt(etBadDebtAmountLastSixMonth.getText().toString());
		} catch ( Exception e ) {
			Log.d(logTag, "make sure field is not null" );
		}
		// todo 统计其他平台的负债情况，目前使用写死的默认值
		signInfo.setFinance_allDeptAmt(String.valueOf(250000));
		signInfo.setFinance_otherLoanPlatformAmt(String.valueOf(220000));
		signInfo.setFinance_otherLoanPlatformNum(String.valueOf(5));

		entity.setULOAN_SIGN_info(signInfo);

		// Each showLoading here is matched by hideLoading in both the success and the error
		// callback.
		showLoading(false);
		// The upload is labelled "uploadInfo" for the base request helper, with the two callbacks
		// below.
		request("uploadInfo", NetworkFactory.getRetrofit().create(SignRequest.class)
				.uploadPersonalInfo(loanAppId, "ULOAN_SIGN", entity),
				this::onUploadSuccess,
				this::onUploadError);
	}

	/**
	 * Closes with RESULT_OK only when the server's Boolean result is true; a false result hides
	 * the loading indicator and leaves the form open.
	 */
	private void onUploadSuccess(ContentWrapper contentWrapper) throws Exception {
		hideLoading(true);
		BooleanEntity content = (BooleanEntity) contentWrapper.getContent();
		if (content.isResult()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Shows the error message as a toast and keeps the form open so the user can try again.
	 */
	private void onUploadError(Throwable e) throws Exception {
		hideLoading(true);
		Log.e(logTag, e.getMessage(), e);
		ToastUtil.show(this, e.getMessage());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Registered on the three bad debt history fields in initView.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		updateSubmitState();
	}

}
