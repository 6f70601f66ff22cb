/*
 * Shows the start screen for a new loan and runs the loan-creation flow. A tap on the loan button
 * first queries the user's ID card details. Missing or incomplete details open certification,
 * expired ones open certification in its expired mode, and valid ones send a create-loan request
 * tagged with the market channel. On success the new application id is stored in Utils and passed
 * to the base-info screen, then sensor data is uploaded and scheduled. The welcome line is built
 * from the name and gender given at creation and rebuilt when a `BorrowerInfoEntity` event reports
 * a different name.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.sensor.SensorAlarmReceiver;
import com.solmero.android.borrow.sensor.SensorHelper;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.VerifyRequest;
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity;
import com.solmero.android.borrow.service.entity.IDVerifyDetailEntity;
import com.solmero.android.borrow.service.entity.LoanApplicationEntity;
import com.solmero.android.borrow.service.entity.LoanApplicationRequestEntity;
import com.solmero.android.borrow.ui.baseinfo.BaseInfoActivity;
import com.solmero.android.borrow.ui.cetification.CertificateActivity;
import com.solmero.android.borrow.ui.dialog.AlertDialog;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.ToastUtil;
import com.squareup.otto.Subscribe;

public class CreateLoanFragment extends BaseLoanFragment {
    private static final String TAG = "CreateLoanFragment";

    private String realName;

    private String gender;

    @Res
    private Button btnLoan;

    @Res
    TextView tvWelcomeUser;

    @Res
    TextView tvEasyLoan;

    /**
     * Name and gender go into the fragment arguments under keys that `initView` reads back, so
     * they are still there when the framework re-creates the fragment.
     */
    public static CreateLoanFragment newInstance(String realName, String gender) {
        CreateLoanFragment fragment = new CreateLoanFragment();
        Bundle args = new Bundle();
        args.putString("CreateLoanFragment.RealName", realName);
        args.putString("CreateLoanFragment.Gender", gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_loan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        btnLoan.setOnClickListener(this::onLoanClick);

        SpannableStringBuilder builder = buildTitleText();

        tvEasyLoan.setText(builder);

        // Without arguments, `realName` and `gender` stay null and the salutation is built from
        // nulls.
        if (getArguments() != null) {
            realName = getArguments().getString("CreateLoanFragment.RealName");
            gender = getArguments().getString("CreateLoanFragment.Gender");
        }

        tvWelcomeUser.setText(buildWelcomeText());
    }

    private void onLoanClick(View view) {
        startIdVerification();
    }

    private void startIdVerification() {
        // This loading indicator is hidden by both `onIdVerifyResult` and `onIdVerifyError`,
        // whichever runs.
        showLoading();
        request("hasIdDetails", NetworkFactory
                .getRetrofit()
                .create(VerifyRequest.class)
                .queryIdCardDetails(), this::onIdVerifyResult, this::onIdVerifyError);
    }

    private void onIdVerifyResult(ContentWrapper wrapper) throws Exception {
        hideLoading();
        IDVerifyDetailEntity idVerifyDetail = ((IDVerifyDetailEntity) wrapper.getContent());

        // Completeness is checked before expiry, so a null entity never reaches `isExpired`.
        if (idVerifyDetail == null || !idVerifyDetail.isIdentityCardInfoComplete()) {
            startActivity(new Intent(getContext(), CertificateActivity.class));
        } else if (idVerifyDetail.isExpired()) {
            startActivity(CertificateActivity.createIntent(getContext(), true));
        } else {
            LoanApplicationRequestEntity requestEntity = new LoanApplicationRequestEntity();
            requestEntity.setAppStatusExt_marketChannelCode(Utils.instance.getMarketChannel());

            // No loading indicator is shown for this request; failures go to `onCreateLoanError`.
            request("CreateLoan", retrofit.create(BorrowQueryRequest.class).createLoan(requestEntity),
                    this::onLoanCreated, this::onCreateLoanError);
        }
    }

    private void onLoanCreated(ContentWrapper wrapper) throws Exception {
        // The application id is kept in Utils for later screens and is also passed directly to
        // `BaseInfoActivity` as an extra.
        Utils.instance.setLoanAppId((((LoanApplicationEntity)wrapper.getContent()).getApplicationId()));

        Intent intent = new Intent(getContext(), BaseInfoActivity.class);
        intent.putExtra(BaseInfoActivity.Companion.getExtraLoanAppId(), ((LoanApplicationEntity)wrapper.getContent()).getApplicationId());
        startActivity(intent);

        // Tracking runs only after a successful creation, after the next screen has been started.
        trackLoanCreated();
    }

    private void onCreateLoanError(Throwable e) throws Exception {
        // A no-quota error shows a dialog instead of the toast; any other error is only toasted.
        if (!showNoQuotaDialogIfNeeded(e.getMessage())) {
            ToastUtil.show(getContext(), e.getMessage());
        }
    }

    private void onIdVerifyError(Throwable e) throws Exception {
        hideLoading();
        Log.e(TAG, e.getMessage(), e);
        ToastUtil.show(getContext(), e.getMessage());
    }

    @NonNull
    private SpannableStringBuilder buildTitleText() {
        String title = getString(R.string.main_easy_loan);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new AbsoluteSizeSpan(Utils.instance.dpToPx(getContext(), 32)), 0,
                title.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(Utils.instance.dpToPx(getContext(), 16)),
                title.length() - 1, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private String buildWelcomeText() {
        String salutation = Utils.instance.getSalutation(getContext(), realName, gender);

        // An empty salutation clears the welcome line instead of filling the template with a
        // blank.
        if (TextUtils.isEmpty(salutation)) {
            return "";
        }

        return getString(R.string.main_welcome, salutation);
    }

    private void trackLoanCreated() {
        // Uploads sensor data tagged "NEW", then schedules repeated collection of the SHORT type.
        SensorHelper.getInstance(getContext()).upload("NEW");
        SensorAlarmReceiver.setAlarm(getContext(), SensorAlarmReceiver.SENSOR_DATA_TYPE.SHORT);
    }

    /**
     * Otto subscriber. It acts only when the name differs from the current one, so a change of
     * gender alone is ignored.
     */
    @Subscribe
    public void onInfoChange(BorrowerInfoEntity borrowerInfoEntity) {
        if (!TextUtils.equals(realName, borrowerInfoEntity.getName())) {
            realName = borrowerInfoEntity.getName();
            gender = borrowerInfoEntity.getGender();
            tvWelcomeUser.setText(buildWelcomeText());
        }
    }

    private boolean showNoQuotaDialogIfNeeded(String message) {
        // The error text is matched against a fixed phrase. A null message falls through to the
        // toast path.
        if (message != null && message.contains("额度已满")) {
            AlertDialog alertDialog = AlertDialog.newInstance(getString(R.string.loan_no_quota),
                    message, getString(R.string.i_know));
            alertDialog.show(getFragmentManager(), "noQuotaDialog");
            return true;
        }
        return false;
    }
}
