/*
 * Shows the screen for a loan that is waiting for funds. initView starts two requests, the status
 * log and the insurance status, binds the help and insurance taps, records the page and loads the
 * banners. Each request calls showLoading, and its callbacks call hideLoading. A failure in either
 * request goes to onStatusLogError. The resume, pause and destroy callbacks drive bannerRender, so
 * initView must have run before any of them.
 */
package com.solmero.android.borrow.ui.main.loan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constant;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.borrow.service.SignRequest;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.StatusLogEntity;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.borrow.util.FormatterUtil;
import com.solmero.android.borrow.util.JWTHelper;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.bannerview.BannerView;

public class LoanIssuingFragment extends BaseLoanFragment {

    @Res
    private TextView tvHelp;
    @Res
    private BannerView bannerView;
    @Res
    private TextView tvAcceptedTime;
    @Res
    private View llInsuranceInfo;

    /**
     * Created in initView and dereferenced in onResume, onPause and onDestroy.
     */
    private BannerRender bannerRender;

    /**
     * The Bundle stays empty, and no argument is read back in this class.
     */
    public static LoanIssuingFragment newInstance() {
        LoanIssuingFragment fragment = new LoanIssuingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_issuing;
    }

    @Override
    public void initView(Bundle fragmentState) {
        loadStatusLog();
        tvHelp.setOnClickListener(this::onHelpClick);
        loadInsuranceStatus();
        llInsuranceInfo.setOnClickListener(this::onInsuranceClick);

        // The same page id goes to trackPage and to BannerRender, so banner clicks are recorded
        // against this page.
        String pageId = "P3027";
        trackPage(pageId);
        bannerRender = new BannerRender(bannerView, "-waiting-fund", pageId, "wait_money_banner_click");
        bannerRender.loadBanners();
    }

    private void onHelpClick(View v) {
        WebControllerActivity.openPage(getContext(), Constant.FAQLink.verifyAndSign, "");
    }

    private void onInsuranceClick(View v) {
        // The token arrives asynchronously. On success it is appended, with the borrower id and
        // loan app id, as query values after the '#' of the page address. On failure nothing
        // happens, so the tap shows no result.
        JWTHelper.fetchJwtToken(new JWTHelper.JWTCallBack() {
            @Override
            public void onSuccess(String token) {
                String baseUrl = getString(R.string.CMS_HOST);
                String url = baseUrl + "mkt/common-workflow/index.html#/borrowerinsurance/form?borrowerId="
                        + UserStatus.getUser().getAid() + "&loanAppId=" + Utils.instance.getLoanAppId() + "&token=" + token;
                WebControllerActivity.openPage(getActivity(), url, "");
            }

            @Override
            public void onFailure() {

            }
        });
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

    /**
     * Builds an absolute address from API_SERVER, the user's aid and the loan app id. A failure
     * shares onStatusLogError, which shows a toast, and the row keeps the visibility set by the
     * layout.
     */
    private void loadInsuranceStatus() {
        showLoading();
        String url = getString(R.string.API_SERVER) +
                "gw/borrow-api/v4/borrowers/" + UserStatus.getUser().getAid() + "/insurance/self-policy/" + Utils.instance.getLoanAppId()
                + "/show";
        // Registering through addDisposable ties the subscription to the fragment's disposables.
        addDisposable(ServiceCreator.createFlowableV3("insuranceStatus",
                retrofit.create(SignRequest.class).queryInsuranceStatus(url))
                .subscribe(this::onInsuranceStatusLoaded, this::onStatusLogError));
    }

    private void onInsuranceStatusLoaded(ContentWrapper<BooleanEntity> data) throws Exception {
        hideLoading();
        BooleanEntity booleanEntity = data.getContent();
        // True shows the insurance row and false removes it from layout (GONE), so it takes no
        // space.
        if (booleanEntity.isResult()) {
            llInsuranceInfo.setVisibility(View.VISIBLE);
        } else {
            llInsuranceInfo.setVisibility(View.GONE);
        }
    }

    private void loadStatusLog() {
        showLoading();
        // Uses the base class request helper under the tag "requestStatusLog", with the same error
        // handler as the insurance request.
        request("requestStatusLog", retrofit.create(BaseInfoRequest.class)
                .requestStatusLog(Utils.instance.getLoanAppId()), this::onStatusLogLoaded, this::onStatusLogError);
    }

    private void onStatusLogLoaded(ContentWrapper<StatusLogEntity> data) throws Exception {
        hideLoading();
        StatusLogEntity statusLogEntity = data.getContent();
        // The raw long is passed straight to FormatterUtil.formatDate for display.
        long acceptedTime = statusLogEntity.getAcceptedTime();
        tvAcceptedTime.setText(FormatterUtil.formatDate(acceptedTime));
    }

    /**
     * Shared failure path for both requests, so a failure in either one hides loading and shows
     * the throwable's message.
     */
    private void onStatusLogError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtil.show(getContext(), throwable.getMessage());
    }
}
