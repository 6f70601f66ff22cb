/*
 * Builds the settings screen: it shows the app version, loads borrower info and deposit status
 * from the server to decide which rows show and which are enabled, and routes row taps to password
 * change, account protection, super-user, deposit account or logout. initView starts both requests
 * and a one-shot location fix. The deposit callback stores the user's name and SSN for the deposit
 * row's intent, and the location callback fills a map that logout uploads. Logout asks for
 * confirmation, then uploads the device fingerprint and any stored location before dropping the
 * auth header, cookies and local storage and closing the screen.
 */
package com.solmero.android.borrow.ui.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.solmero.android.account.Account;
import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.DepositRequest;
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity;
import com.solmero.android.borrow.service.entity.DepositStatusEntity;
import com.solmero.android.borrow.ui.SuperUserActivity;
import com.solmero.android.borrow.ui.deposit.DepositAccountActivity;
import com.solmero.android.borrow.util.DeviceFPUtil;
import com.solmero.android.borrow.util.LocationUtils;
import com.solmero.android.borrow.util.NetworkUtils;
import com.solmero.android.borrow.util.UserInfoUtils;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.drprotection.DrProtection;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {
    @Res
    private View llModifyLoginPwd;
    @Res
    private View rlAccountProtect;
    @Res
    private View rlSuperAdmin;
    @Res
    private View rlLogout;
    @Res
    private View rlAccountDeposit;
    @Res
    private TextView tvDepositUnopened;
    @Res
    private ImageView ivArrowDeposit;

    @Res
    private ImageView ivProtectionType;
    @Res
    private TextView tvVersion;

    /**
     * Set by onDepositStatusLoaded whenever the response has content, even if the account is not
     * open; both must be non-null for the deposit row to pass a real-name line on.
     */
    private String userName;
    private String userSsn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.mainDrawer_settings);
        // 初始化版本号
        tvVersion.setText(getString(R.string.versionName,
                ContextUtils.getVersionName(this)) + "-"
                + BorrowApplication.Companion.getINSTANCE().getChannelSuffix());
        // Registers this activity as the click listener for the five tappable rows; onClick tells
        // them apart by view id.
        setOnClickListeners(llModifyLoginPwd, rlAccountProtect, rlSuperAdmin, rlLogout, rlAccountDeposit);
        // The two requests are started one after the other without waiting, so their results may
        // arrive in either order.
        loadBorrowerInfo();
        loadDepositStatus();
        trackPage("P3009");
        // Location is requested once per screen creation, and the callback stops updates after its
        // first call.
        LocationUtils.getInstance().startLocation(this, bdLocation -> onLocationReceived(bdLocation));
    }

    /**
     * Empty until a non-null location arrives; logout uploads it only when it holds entries. It is
     * a raw map filled with string keys and string values.
     */
    private Map locationParams = new HashMap();
    private void onLocationReceived(BDLocation location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Clearing first keeps the map to exactly these four entries if the callback runs more
            // than once.
            locationParams.clear();
            locationParams.put("lat", String.valueOf(latitude));
            locationParams.put("lng", String.valueOf(longitude));
            locationParams.put("locType", String.valueOf(location.getLocType()));
            locationParams.put("signalType", NetworkUtils.getNetworkType(this));
        }
        // Updates stop whether or not a location came back, so a null fix leaves the map empty and
        // logout skips the upload.
        LocationUtils.getInstance().stopLocation();
    }

    /**
     * Picks the account protection row icon from the current DrProtection option; any value other
     * than 1 or 2 keeps the grey arrow.
     */
    private int getProtectionIconRes() {
        int iconRes = R.drawable.ic_arrow_right_grey;
        // 1: pattern, 2: fingerprint
        if (DrProtection.getProtectionOption() == 1) {
            iconRes = R.drawable.drprotection_icon_account_pattern;
        } else if (DrProtection.getProtectionOption() == 2) {
            iconRes = R.drawable.drprotection_icon_account_fingerprint;
        }
        return iconRes;
    }

    private void loadDepositStatus() {
        // 加载存管信息
        showLoading(false);
        request("depositStatus",
                retrofit.create(DepositRequest.class).queryDepositStatus(),
                wrapper -> onDepositStatusLoaded(wrapper),
                throwable -> onDepositStatusError(throwable));
    }

    /**
     * Name and SSN are kept as soon as content exists, but the row opens only when the deposit
     * account status is SUCCESS and the protocol status is VERIFIED_OK. Any other pair, or null
     * content, shows the unopened label, hides the arrow and disables the row.
     */
    private void onDepositStatusLoaded(ContentWrapper<DepositStatusEntity> wrapper) throws Exception {
        hideLoading(true);
        DepositStatusEntity entity = wrapper.getContent();
        if (entity != null) {
            userName = entity.getName();
            userSsn = entity.getSsn();
        }
        if (entity != null && "SUCCESS".equals(entity.getDepositAccountStatus())
                && "VERIFIED_OK".equals(entity.getProtocolStatus())) {
            tvDepositUnopened.setVisibility(View.GONE);
            ivArrowDeposit.setVisibility(View.VISIBLE);
            rlAccountDeposit.setEnabled(true);
        } else {
            tvDepositUnopened.setVisibility(View.VISIBLE);
            ivArrowDeposit.setVisibility(View.GONE);
            rlAccountDeposit.setEnabled(false);
        }
    }

    /**
     * Only shows the exception message as a toast; the deposit row keeps whatever state the layout
     * gave it.
     */
    private void onDepositStatusError(Throwable throwable) throws Exception {
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon is re-read on every resume, so it reflects a change made in the protection
        // settings opened from this screen.
        ivProtectionType.setImageResource(getProtectionIconRes());
    }

    @Override
    public void onDestroy() {
        // Also stopped here in case the location callback never ran before the screen closed.
        LocationUtils.getInstance().stopLocation();
        super.onDestroy();
    }

    private void loadBorrowerInfo() {
        showLoading(false);
        request("queryBorrowerInfo",
                retrofit.create(BorrowQueryRequest.class).getBorrowerInfo(),
                wrapper -> onBorrowerInfoLoaded(wrapper),
                throwable -> onBorrowerInfoError(throwable));
    }

    private void onBorrowerInfoLoaded(ContentWrapper<BorrowerInfoEntity> wrapper) throws Exception {
        hideLoading(false);
        BorrowerInfoEntity borrowerInfoEntity = wrapper.getContent();
        // The super-user row is shown only when the borrower is flagged as a special actor;
        // otherwise it is hidden.
        if (borrowerInfoEntity.getSpecialActor()) {
            rlSuperAdmin.setVisibility(View.VISIBLE);
        } else {
            rlSuperAdmin.setVisibility(View.GONE);
        }
    }

    private void onBorrowerInfoError(Throwable throwable) throws Exception {
        hideLoading(false);
        ToastUtil.show(this, throwable.getMessage());
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the GrowingIO agent before the base class handling and the row
        // dispatch.
        VdsAgent.onClick(this, view);
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.llModifyLoginPwd) {
            ULoanAnalytics.track("set_password_click", "P3009");
            modifyPwd();
        } else if (viewId == R.id.rlAccountProtect) { //帐户保护
            ULoanAnalytics.track("set_protect_click", "P3009");
            DrProtection.openProtectionSettings(this);
        } else if (viewId == R.id.rlSuperAdmin) {//超级用户
            // Unlike the other rows, this branch tracks no analytics event.
            superAdmin();
        } else if (viewId == R.id.rlLogout) {
            ULoanAnalytics.track("safety_quit_click", "P3009");//退出登录
            logout();
        } else if (viewId == R.id.rlAccountDeposit) { //银行存管
            Intent intent = new Intent(this, DepositAccountActivity.class);
            // The real-name line combines the stored name with the SSN passed through
            // UserInfoUtils.maskSsn; if either value is missing, the deposit screen opens with no
            // extra.
            if (userName != null && userSsn != null) {
                intent.putExtra("EXTRA_REALNAME",
                        getString(R.string.deposit_account_realname_ph, userName, UserInfoUtils.maskSsn(userSsn)));
            }
            startActivity(intent);
        }
    }


    private void superAdmin() {
        Intent intent = new Intent(this, SuperUserActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a confirm/cancel dialog; nothing is cleared unless the positive button is pressed, and
     * cancel only dismisses it.
     */
    private void logout() {
        CommonDialog.createDialog(this, "", getString(R.string.ensureLogout), getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // 收集设备指纹
                    DeviceFPUtil.uploadDeviceFingerprint("LOGOUT");
                    // Both uploads are started, each tagged LOGOUT, while the auth-jwt header and
                    // the cookies removed below are still in place.
                    if (!locationParams.isEmpty()) {
                        LocationUtils.uploadLocationMap(SettingActivity.this, locationParams, "LOGOUT");
                    }
                    // 一键登录退出
                    FastLogin.logout(SettingActivity.this);
                    // Session teardown: the auth header is dropped from the shared network setup,
                    // all stored cookies and local storage are cleared, and then this screen
                    // closes.
                    NetworkFactory.removeHeader("auth-jwt");
                    OkCookieStore.getInstance().removeAllCookies();
                    Utils.instance.clearStorage();
                    finish();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {
        // Passes the current user's phone number to the account module's change-password flow.
        Account.Modify.startChangePassword(this, UserStatus.getUser().getPhone());
    }

}
