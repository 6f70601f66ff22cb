/*
 * Shows the progress of an unfinished loan application and points the continue button at the step
 * where the application stopped. Setup reads name and gender from the arguments, sets the welcome
 * line, and applies the host's borrow-summary sub-status. The identity and info steps show 10
 * percent, while the authorization step queries auth status and derives progress from authorized
 * items. A banner carousel is created in `initView`, plays between `onResume` and `onPause`, and
 * has its request disposed in `onDestroy`. Otto events for borrower info and borrow summary
 * refresh the welcome line and re-apply the status.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.AuthStatusEntity;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity;
import com.solmero.android.borrow.ui.auth.AuthActivity;
import com.solmero.android.borrow.ui.baseinfo.BaseInfoActivity;
import com.solmero.android.borrow.ui.cetification.CertificateActivity;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class LoanApplyFragment extends BaseLoanFragment {
    @Res
    TextView tvWelcomeUser;

    @Res
    Button btContinueApply;

    @Res
    ProgressBar circularProgressBar;

    @Res
    TextView circularProgressBarText;

    @Res
    private BannerView bannerView;

    private BannerRender bannerRender;

    private String realName;

    private String gender;

    /**
     * These argument keys are separate from those of `CreateLoanFragment`, so each fragment reads
     * only its own.
     */
    public static LoanApplyFragment newInstance(String realName, String gender) {
        LoanApplyFragment fragment = new LoanApplyFragment();
        Bundle args = new Bundle();
        args.putString("LoanApplyFragment.RealName", realName);
        args.putString("LoanApplyFragment.Gender", gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_apply_loan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            realName = getArguments().getString("LoanApplyFragment.RealName");
            gender = getArguments().getString("LoanApplyFragment.Gender");
        }

        // Without a name, a fixed text with no salutation is shown.
        if (TextUtils.isEmpty(realName)) {
            tvWelcomeUser.setText(R.string.main_loan_apply_not_finish_no_username);
        } else {
            tvWelcomeUser.setText(buildWelcomeText());
        }

        // The default target is base info; `handleApplyStatus` may replace this listener for
        // specific sub-statuses.
        btContinueApply.setOnClickListener(this::onContinueApplyClick);

        // If the host lacks `ICurrentLoan`, no status is applied here and progress stays unset
        // until a `BorrowSummaryWrapper` event arrives.
        if (currentLoan != null) {
            handleApplyStatus(currentLoan.getBorrowSummary().getSubStatus());
        }

        // init and load banner
        trackPage("P3039");
        // `bannerRender` is only created here, and `onResume`, `onPause` and `onDestroy`
        // dereference it, so `initView` must have run first.
        bannerRender = new BannerRender(bannerView, "-loan-unfinished", "P3039", "loan_doing_banner_click");
        bannerRender.loadBanners();
    }

    private void onContinueApplyClick(View view) {
        startActivity(new Intent(getContext(), BaseInfoActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerRender.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerRender.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerRender.disposeRequest();
    }

    private void updateProgress(int progress) {
        // The same integer feeds both the bar and the formatted percentage text.
        circularProgressBar.setProgress(progress);
        circularProgressBarText.setText(getString(R.string.main_progress, progress));
    }

    private String buildWelcomeText() {
        String salutation = Utils.instance.getSalutation(getContext(), realName, gender);

        if (TextUtils.isEmpty(salutation)) {
            return "";
        }

        return getString(R.string.main_loan_apply_not_finish, salutation);
    }

    private void handleApplyStatus(String subStatus) {
        // A null sub-status keeps the default base-info listener and shows 10 percent.
        if (subStatus == null) {
            updateProgress(10);
            return;
        }

        switch (subStatus) {
            case "IDENTITY_VERIFY":
                btContinueApply.setOnClickListener(this::onIdentityVerifyClick);
                updateProgress(10);
                break;
            case "APPLY_INFO":
                btContinueApply.setOnClickListener(this::onApplyInfoClick);
                updateProgress(10);
                break;
            // Progress for this step comes only from the auth-status response. Without a host
            // interface or with a zero application id, progress is left unchanged.
            case "REQUIRE_AUTHORIZED":
                btContinueApply.setOnClickListener(this::onAuthClick);
                if (currentLoan != null) {
                    queryAuthStatus(currentLoan.getBorrowSummary().getLoanAppId());
                }
                break;
            // Unknown sub-statuses keep whatever listener and progress were set before.
            default:
                break;
        }
    }

    private void onIdentityVerifyClick(View view) {
        startActivity(new Intent(getContext(), CertificateActivity.class));
    }

    private void onApplyInfoClick(View view) {
        Intent intent = new Intent(getContext(), BaseInfoActivity.class);
        // The application id extra is added only when a summary exists with a non-zero id;
        // otherwise base info opens without it.
        if (currentLoan != null && currentLoan.getBorrowSummary() != null && currentLoan.getBorrowSummary().getLoanAppId() != 0) {
            intent.putExtra(BaseInfoActivity.Companion.getExtraLoanAppId(), currentLoan.getBorrowSummary().getLoanAppId());
        }
        startActivity(intent);
    }

    private void onAuthClick(View view) {
        startActivity(new Intent(getContext(), AuthActivity.class));
    }

    private void queryAuthStatus(long loanAppId) {
        // An id of zero means there is no application to query, so nothing is requested or shown.
        if (loanAppId == 0){
            return;
        }

        // Paired with `hideLoading(true)` in both the success and the error callback.
        showLoading(false);
        request("queryAuthStatus", retrofit.create(AuthRequest.class).queryAuthStatus(loanAppId),
                wrapper -> onAuthStatusLoaded(wrapper), throwable -> onAuthStatusError(throwable));
    }

    private void onAuthStatusLoaded(ContentWrapper wrapper) throws Exception {
        hideLoading(true);
        AuthStatusEntity authStatusEntity = (AuthStatusEntity) wrapper.getContent();
        if (authStatusEntity != null) {
            // Progress starts at 64 and gains 12 for each authorized required item. With three
            // required items and two authorized, that is 64 + 24 = 88; with all three authorized,
            // it is 100.
            int initialProgress = 64;
            List<AuthStatusEntity.ItemStatusEntity> requiredList = authStatusEntity.getRequiredList();
            for (AuthStatusEntity.ItemStatusEntity item : requiredList) {
                if (item.isAuthorized()) {
                    initialProgress += 12;
                }
            }
            updateProgress(initialProgress);
        }
    }

    private void onAuthStatusError(Throwable e) throws Exception {
        hideLoading(true);
        ToastUtil.show(getContext(), e.getMessage());
    }

    @Subscribe
    public void onInfoChange(BorrowerInfoEntity borrowerInfoEntity) {
        // Like the initial setup, it picks between the no-name text and the salutation template,
        // but only when the name has changed.
        if (!TextUtils.equals(realName, borrowerInfoEntity.getName())) {
            realName = borrowerInfoEntity.getName();
            gender = borrowerInfoEntity.getGender();
            if (TextUtils.isEmpty(realName)) {
                tvWelcomeUser.setText(R.string.main_loan_apply_not_finish_no_username);
            } else {
                tvWelcomeUser.setText(buildWelcomeText());
            }
        }
    }

    @Subscribe
    public void onLoanStatusChange(BorrowSummaryWrapper wrapper) {
        // Re-applying the status lets the continue button and progress follow the latest summary
        // pushed by the host.
        String subStatus = wrapper.getSubStatus();
        handleApplyStatus(subStatus);
    }
}
