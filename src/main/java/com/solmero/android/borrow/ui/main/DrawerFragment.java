/*
 * Drives a user panel. It fills the name and phone from the current user and opens a matching
 * activity for each clickable row. It keeps a banner carousel auto-playing only between onResume
 * and onPause. Otto @Subscribe methods refresh the name, phone, verification status and coupon
 * count when those events are posted. The verification row's click reads state left by
 * onIdentityChange: isVerify and a Boolean tag on tvVerifyStatus choose between the ID screen and
 * the certificate flow. The debug row fetches a JWT, stores it and opens an auth list page.
 */
package com.solmero.android.borrow.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseFragment;
import com.solmero.android.borrow.service.SignRequest;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.BorrowerIdentityEntity;
import com.solmero.android.borrow.service.entity.CouponListEntity;
import com.solmero.android.borrow.service.entity.JwtTokenEntity;
import com.solmero.android.borrow.ui.cetification.CertificateActivity;
import com.solmero.android.borrow.ui.coupon.CouponListActivity;
import com.solmero.android.borrow.ui.usercenter.BankCardActivity;
import com.solmero.android.borrow.ui.usercenter.BorrowRecordActivity;
import com.solmero.android.borrow.ui.usercenter.IDVerifyActivity;
import com.solmero.android.borrow.ui.usercenter.ServiceFeedBackActivity;
import com.solmero.android.borrow.ui.usercenter.SettingActivity;
import com.solmero.android.borrow.util.ABTestHelper;
import com.solmero.android.borrow.util.BannerRender;
import com.solmero.android.borrow.util.UserInfoUtils;
import com.solmero.android.borrow.web.TxxyActivity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.bannerview.BannerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

/**
 * Drawer fragment.
 *
 */
public class DrawerFragment extends BaseFragment {

    private static final String TAG = "DrawerFragment";

    @Res
    private BannerView bannerView;
    @Res
    private TextView tvVerifyStatus;
    @Res
    private TextView tvName;
    @Res
    private TextView tvPhoneNumber;
    @Res
    private TextView tvDebug;
    /**
     * Set only by onIdentityChange. It is true when identity info is complete and not expired, and
     * then the status row opens IDVerifyActivity.
     */
    @Res
    private boolean isVerify = false;
    @Res
    private TextView txtCouponAmount;

    @Res
    private TextView tvBorrowRecord;
    @Res
    private TextView tvService;
    @Res
    private TextView tvSetting;
    @Res
    private View llBankCard;
    @Res
    private View layoutCoupon;
    @Res
    private View layoutCreditInquiry;

    /**
     * A buffer reused by getBannerLocation and allocated on its first call.
     */
    private int[] bannerLocation;

    /**
     * Created in initView, and the resume, pause and destroy callbacks all use it.
     */
    private BannerRender bannerRender;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drawer;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setOnClickListeners(tvVerifyStatus, llBankCard, tvBorrowRecord, tvService, tvSetting, tvDebug, layoutCoupon, layoutCreditInquiry);

        // The not-certified text stays as the name when no user is present.
        tvName.setText(R.string.notCertification);
        if (UserStatus.getUser() != null) {
            tvName.setText(UserStatus.getUser().getRealName());
            tvPhoneNumber.setText(UserInfoUtils.formatPhone(UserStatus.getUser().getPhone()));
        }
        // The debug row starts hidden. Its click still leads to requestJwtToken once it is shown.
        tvDebug.setVisibility(View.GONE);

        trackPage("P3038");

        bannerRender = new BannerRender(bannerView, "-personal-center", "P3038", "Userinfo_sidebar_banner_click");
        bannerRender.loadBanners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play follows resume and pause, so the carousel only moves while the fragment is
        // resumed.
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

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the row is handled.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.tvVerifyStatus) {
            if (isVerify) {
                startActivity(new Intent(getContext(), IDVerifyActivity.class));
            } else {
                // A tag of true means the identity info is complete but expired. A missing tag
                // counts as false. The flag goes to CertificateActivity.createIntent.
                startActivity(CertificateActivity.createIntent(getContext(), tvVerifyStatus.getTag() != null && (Boolean) tvVerifyStatus.getTag()));
            }
        } else if (id == R.id.llBankCard) {
            startActivity(new Intent(getContext(), BankCardActivity.class));
        } else if (id == R.id.layoutCoupon) {
            startActivity(new Intent(getContext(), CouponListActivity.class));
        } else if (id == R.id.tvBorrowRecord) {
            startActivity(new Intent(getContext(), BorrowRecordActivity.class));
        } else if (id == R.id.layoutCreditInquiry) {
            // Reads the current user's aid, so a logged-in user is required here.
            TxxyActivity.start(getActivity(), UserStatus.getUser().getAid());
        } else if (id == R.id.tvService) {
            startActivity(new Intent(getContext(), ServiceFeedBackActivity.class));
        } else if (id == R.id.tvSetting) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (id == R.id.tvDebug) {
            requestJwtToken();
        }
    }

    private void requestJwtToken() {
        showLoading(false);
        // The response of the JWT query is handed to handleJwtToken.
        request("requestJwtToken", NetworkFactory.getRetrofit().create(SignRequest.class).getJwtToken(AuthUrlBuilder.buildUrl("auth-server/api/jwt/sso/query")), this::handleJwtToken);
    }

    /**
     * Saves the token both in UserStatus and as FastLogin's last token. It then opens the auth
     * list URL with "token=" and the token appended, so AUTH_LIST_URL must already end where a
     * query parameter can follow.
     */
    private void handleJwtToken(ContentWrapper<JwtTokenEntity> jwtTokenEntityWrapper) throws Exception {
        hideLoading(true);
        String authenticationJwt = jwtTokenEntityWrapper.getContent().getAuthenticationJwt();
        UserStatus.setJwtToken(authenticationJwt);

        FastLogin.saveLastToken(authenticationJwt);

        String authUrl = getString(R.string.AUTH_LIST_URL) + "token=" + authenticationJwt;
        WebControllerActivity.openPageWithTitleBarOption(getContext(), authUrl, "认证", false);
    }

    @Subscribe
    public void onInfoChange(BorrowSummaryWrapper info) {
        // An empty name in the event leaves the shown name unchanged, but the phone is always
        // overwritten.
        if (!TextUtils.isEmpty(info.getName())) {
            tvName.setText(info.getName());
        }

        tvPhoneNumber.setText(UserInfoUtils.formatPhone(info.getCellphone()));
    }

    @Subscribe
    public void onIdentityChange(BorrowerIdentityEntity borrowerIdentityEntity) {
        // Both flags are reset first so each event decides the state alone. Incomplete info gives
        // not verified with tag false. Complete but expired info gives tag true. Complete and
        // valid info gives isVerify true.
        isVerify = false;
        tvVerifyStatus.setTag(false);
        if (borrowerIdentityEntity.getIdentityCardInfoComplete()) {
            if (borrowerIdentityEntity.getExpired()) {
                tvVerifyStatus.setTag(true);
                tvVerifyStatus.setText(R.string.go_proved);
            } else {
                tvVerifyStatus.setText(R.string.proved);
                isVerify = true;
            }
        } else {
            tvVerifyStatus.setText(R.string.go_proved);
            // Without complete identity info, the name falls back to the not-certified text.
            tvName.setText(R.string.notCertification);
        }
    }

    @Subscribe
    public void onRefreshCouponInfo(CouponListEntity wrapper) {
        // A null event changes nothing. Zero records hides the amount but keeps its space, because
        // INVISIBLE is used rather than GONE.
        if (wrapper != null) {
            if (wrapper.getTotalRecords() == 0) {
                txtCouponAmount.setVisibility(View.INVISIBLE);
            } else {
                txtCouponAmount.setVisibility(View.VISIBLE);
                txtCouponAmount.setText(getString(R.string.mainDrawer_couponAmount, wrapper.getTotalRecords()));
            }
        }
    }

    /**
     * Returns the banner's window position as {x, y}. The same array is refilled on every call, so
     * an earlier result a caller keeps changes too.
     */
    public int[] getBannerLocation() {
        if (bannerLocation == null) {
            bannerLocation = new int[2];
        }
        bannerView.getLocationInWindow(bannerLocation);
        return bannerLocation;
    }

    public boolean isBannerVisible() {
        return bannerView.getVisibility() == View.VISIBLE;
    }


    /**
     * Does nothing when the user has no real name, which leaves the row as it was. Otherwise the
     * A/B flag hides or shows the row. A current user must exist, since getUser() is dereferenced.
     */
    public void updateCreditInquiryVisibility() {
        // only when the user has a real name
        if (!TextUtils.isEmpty(UserStatus.getUser().getRealName())) {
            boolean tianxiaDisabled = ABTestHelper.isTianxiaCreditDisabled(getContext());
            layoutCreditInquiry.setVisibility(tianxiaDisabled ? View.GONE : View.VISIBLE);
        }
    }
}
